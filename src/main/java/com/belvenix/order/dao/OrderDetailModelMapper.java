/*
 * Reads and writes order_detail_model rows. These are the per-person rows (link man, ID card,
 * checked flag) that belong to one order detail number. The interface also has date-keyed report
 * queries. Most methods pass their arguments under the @Param names shown, and the inline SQL uses
 * DELETED 'F'/'T' and CHECKED '0'/'1'. countCheckedByOrderDetailNo returns 0 when nothing matches.
 * deleteByDetailNo only marks rows that are still live. getOrderModelLink groups by order id, so
 * it returns at most one row for an order in status '5' that has unchecked rows: ids 7, 8 and 9
 * give num 3 and ids "7,8,9", and no qualifying row gives null.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.dto.OrderLinkManDTO;
import com.belvenix.order.dto.OrderRefundAutoDto;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.vo.TeamTouristVo;
import com.belvenix.order.vo.esb.TradeCertnoVo;
import com.belvenix.order.vo.esb.WebTradeCertnoVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OrderDetailModelMapper extends BaseMapper<OrderDetailModel> {

	List<OrderLinkManDTO> getLinkMansByOrderNo(@Param("orderNo")String orderNo);
	
	List<OrderLinkManDTO> getLinkMansByOrderDetailNo(@Param("orderDetailNo")String orderDetailNo);
	
	List<OrderLinkManDTO> getLinkMansByOrder(@Param("orderNo")String orderNo);
	
	/**
	 * Returns a list because one detail number owns several person rows, as the per-detail count
	 * and logical delete in this interface show.
	 */
	List<OrderDetailModel> getOrderDetailModelByOrderDetailNo(@Param("orderDetailNo") String orderDetailNo);
	
	void updateLinkMans(@Param("orderDetailNo") String orderDetailNo);
	
	List<OrderDetailModel> getHotelDailyPrice(@Param("orderNo") String orderNo,@Param("modelCode") String modelCode);
	
	/**
	 * The result is a primitive int, so the statement must yield one non-null value; MyBatis
	 * raises an error rather than put null into an int.
	 */
	int getDupModel(@Param("orderDetailNo") String orderDetailNo, @Param("idcardNo") String idcardNo, @Param("linkMan") String linkMan);
	
	void deleteTrueDetailModel(@Param("orderDetailNo") String orderDetailNo, @Param("idcardNo") String idcardNo, @Param("linkMan") String linkMan,
							   @Param("isChanged") String isChanged);
	
	int getDupModelByLinkMan(String orderDetailNo, String linkMan);
	
	int getDupModelByIdcardNo(@Param("orderDetailNo") String orderDetailNo, @Param("idcardNo") String idcardNo);
	
	String getOrderBjk(@Param("orderNo") String orderNo);
	
	List<OrderDetailModel> getTeamReturnLinkM(@Param("orderDetailNo") String orderDetailNo, @Param("checkedStatus") String checkedStatus);
	
	void updateConfirmFlag(@Param("orderDetailNo") String orderDetailNo);

    /**
     * Both id-list lookups expose the list as modelIdArr, so their statements must refer to it by
     * that name, not by modelIds or modelIdAssembler.
     */
    List<OrderDetailModel> getByOrderNoIds(@Param("orderNo") String orderNo, @Param("modelIdArr") List<String> modelIds);

    List<OrderDetailModel> getByOrderNoRemoveIds(@Param("orderNo") String orderNo, @Param("modelIdArr") List<String> modelIdAssembler);

	List<OrderDetailModel> getDetailByEntity(@Param("entity") OrderDetailModel model);

	/**
	 *  自动退款信息查询
	 * @param orderId
	 * @return
	 */
	@Select(" SELECT\n" +
			"  t.id orderId,\n" +
			"\t count(1) num,\n" +
			"  GROUP_CONCAT(odm.id) ids\n" +
			" FROM\n" +
			"\t order_info t,\n" +
			"\t order_detail_model odm\n" +
			" WHERE\n" +
			"\t t.id = #{orderId} \n" +
			" AND t.ORDER_STATUS = '5'\n" +
			" AND odm.order_no = t.ORDER_NO\n" +
			" AND odm.checked = '0'\n" +
			" group by t.id ")
	OrderRefundAutoDto getOrderModelLink(@Param("orderId") Long orderId);

	// 根据订单号批量更新 联系人信息
	int updateModelsByOrderNo(@Param("entity") OrderDetailModel orderDetailModel);

	// 更新具体订单明细中 人员信息
	int updateDetails(@Param("list") List<OrderDetailModel> list);

	/**
	 * MyBatis exposes a lone unnamed List argument as list or collection, so the statement can
	 * only reach it by those names.
	 */
	void batchOrderDetailModels(List<OrderDetailModel> orderDetailModels);

	List<OrderDetailModel> getDetailsByParam(@Param("entity") OrderDetailModel model);

	/**
	 * These reports all take one date string. selectCardByType is the one that also takes
	 * cardType, and it returns OrderDetailModel rows instead of TeamTouristVo.
	 */
	List<TeamTouristVo> selectIdCard(@Param("date") String date);

	List<OrderDetailModel> selectCardByType(@Param("date") String date, @Param("cardType") String cardType);

	List<TeamTouristVo> selTeamOrTourist(@Param("date") String date);

	List<TeamTouristVo> selectSex(@Param("date") String date);

	List<TeamTouristVo> selectAgeLine(@Param("date") String date);

	List<TeamTouristVo> selectUserCount(@Param("date") String date);

	List<TeamTouristVo> selectBookingDays(@Param("date") String date);

	List<TeamTouristVo> selectWayType(@Param("date") String date);

	List<TeamTouristVo> selectLangType(@Param("date") String date);

	List<TeamTouristVo> selectTicketKind(@Param("date") String date);

    /**
     * 查询订单明细下已验证人员数量
     *
     * @param orderDetailNo 订单明细编号
     * @return 已验证人员数量
     */
    @Select("SELECT COUNT(*) FROM order_detail_model WHERE ORDER_DETAIL_NO = #{orderDetailNo} AND DELETED = 'F' AND CHECKED = '1'")
    Long countCheckedByOrderDetailNo(@Param("orderDetailNo") String orderDetailNo);

    /**
     * 逻辑删除订单明细下的所有联系人
     *
     * @param orderDetailNo 订单明细编号
     */
    @Update("UPDATE order_detail_model SET DELETED = 'T', MODIFY_TIME = NOW() WHERE ORDER_DETAIL_NO = #{orderDetailNo} AND DELETED = 'F'")
    void deleteByDetailNo(@Param("orderDetailNo") String orderDetailNo);


	/**
	 * Each list query has a count twin that takes the same BaseReq as bean. The counts are
	 * Integer, so a statement that yields no value gives null rather than an error.
	 */
	List<WebTradeCertnoVo> getWebTradeCertnoList(@Param("bean") BaseReq req);

	Integer getWebTradeCertnoListCount(@Param("bean") BaseReq req);

	List<TradeCertnoVo> getTradeCertnoList(@Param("bean") BaseReq req);

	Integer getTradeCertnoListCount(@Param("bean") BaseReq req);
}
