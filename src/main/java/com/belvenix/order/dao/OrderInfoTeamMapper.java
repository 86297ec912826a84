/*
 * Serves appointment and reception order listings plus seller sales and settlement statistics, all
 * declared by signature and @Param names. The list queries pair with Integer count queries that
 * take the same TktFindOrderDto under entity, so a paged view passes one DTO to both. The
 * statistics methods share string startTime, endTime and sellerId parameters, and they come in
 * plain and lecturer variants.
 */
package com.belvenix.order.dao;

import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.pwb.dto.AppointmentOrderDto;
import com.belvenix.pwb.dto.DaySalesDto;
import com.belvenix.pwb.dto.OrderDetailDto;
import com.belvenix.pwb.dto.ReceptionOrderDetailDto;
import com.belvenix.pwb.dto.ReceptionOrderDto;
import com.belvenix.pwb.dto.SettlementDto;
import com.belvenix.pwb.dto.TktFindOrderDto;
import com.belvenix.pwb.entity.OrderInfoTeam;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Service;

@Service("orderInfoTeamMapper")
public interface OrderInfoTeamMapper extends BaseMapper<OrderInfoTeam> {
	/**
	 * 预约订单列表
	 * @param orderDto
	 * @return
	 */
	List<AppointmentOrderDto> selectAppointmentOrderList(@Param("entity") TktFindOrderDto orderDto);

	/**
	 * 不带状态的预约订单
	 * @param orderDto
	 * @return
	 */
	List<AppointmentOrderDto> selectpartOrderList(@Param("entity") TktFindOrderDto orderDto);

	/**
	 * 接待订单列表
	 * @param orderDto
	 * @return
	 */
	List<AppointmentOrderDto> selectReceptionOrderList(@Param("entity") TktFindOrderDto orderDto);

	/**
	 * 预约订单列表分页数量
	 * @param orderDto
	 * @return
	 */
	Integer selectAppointmentOrderListCount(@Param("entity") TktFindOrderDto orderDto);

	/**
	 * 接待订单列表数量
	 * @param orderDto
	 * @return
	 */
	Integer selectReceptionOrderListCount(@Param("entity") TktFindOrderDto orderDto);


	/**
	 * 根据订单号查询订单明细
	 * @param orderNos
	 * @return
	 */
	List<OrderDetail> selectAppointmentOrderDetailList(@Param("orderNos")List<String> orderNos);

	/**
	 * 查询接待订单
	 * @param orderNo
	 * @return
	 */
	List<AppointmentOrderDto> queryReceptionOrder(@Param("orderNo")String orderNo);

	/**
	 * 接待订单明细
	 * @param orderNo
	 * @return
	 */
    List<ReceptionOrderDetailDto> selectReceptionOrderDetailList(@Param("orderNo") String orderNo);

	/**
	 * 接待订单
	 * @param orderNo
	 * @return
	 */
    ReceptionOrderDto selectReceptionOrder(@Param("orderNo") String orderNo);

	/**
	 * The keyword is bound under the parameter name String, so the mapped statement refers to it
	 * by that name rather than keyword.
	 */
	List<OrderDetailDto> queryOrderDetail(@Param("String")String keyword);

    /**
     * A single-object return: null when no order matches and an error if the statement yields more
     * than one row.
     */
    OrderInfoTeam selectAgentInfoByOrderNo(@Param("orderNo") String orderNo);



	/**
	 * 日销售统计
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * @param sellerId 卖家id
	 * @return
	 */
	List<DaySalesDto> selectDaySalesDto(@Param("startTime") String startTime, @Param("endTime") String endTime,
										@Param("sellerId") String sellerId);


	/**
	 * 日退款销售统计
	 * @param startTime 查询开始时间
	 * @param endTime 查询结束时间
	 * @param sellerId 卖家id
	 * @return
	 */
	List<DaySalesDto> selectDayRefundSalesDto(@Param("startTime") String startTime, @Param("endTime") String endTime,
											  @Param("sellerId") String sellerId);
	// 讲解员日销售统计
	List<DaySalesDto> getLecturerDaySales(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("sellerId") String sellerId);
	/**
	 * The settlement queries come in plain and lecturer pairs with identical string parameters, so
	 * they differ only in their mapped statements.
	 */
	List<SettlementDto> selectNoSettlement(@Param("startTime") String startTime,
										   @Param("endTime") String endTime,
										   @Param("sellerId") String sellerId);
	List<SettlementDto> selectLecturerNoSettlement(@Param("startTime") String startTime,
										   @Param("endTime") String endTime,
										   @Param("sellerId") String sellerId);

	List<SettlementDto> selectSettlement(@Param("startTime") String startTime, @Param("endTime") String endTime,
			@Param("sellerId") String sellerId);
	List<SettlementDto> selectLecturerSettlement(@Param("startTime") String startTime, @Param("endTime") String endTime,
			@Param("sellerId") String sellerId);

    /**
     * Takes the same startTime, endTime and sellerId strings as the settlement queries above and
     * returns the same SettlementDto rows.
     */
    List<SettlementDto> getNoRefudnSettlement(@Param("startTime")String startTime, @Param("endTime") String endTime, @Param("sellerId") String sellerId);
}
