/*
 * Reads and updates order_info data, with most methods declared by signature and @Param names and
 * a few carrying SQL inline. In the inline window queries, both string bounds are exclusive.
 * getOrderSum counts paid orders (PAY_STATUS '3') and joins refunds that are already grouped per
 * ORDER_NO and filtered to the same window. An order of 100 with refunds of 30 and 20 at fee 1
 * each therefore adds 100 once, with refundNum 2, refundSum 50 and refundFee 2. When no rows
 * match, SUM columns return null and counts return 0. unlock sets ORDER_STATUS 5 whatever the
 * current status, and getServerDateTime reads the database clock.
 */
package com.belvenix.order.dao;

import com.belvenix.common.po.refund.GetBarCodeInfoByPayOrderNoPO;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.order.dto.OrderNumDTO;
import com.belvenix.order.dto.OrderSumDto;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.OrderDetailVo;
import com.belvenix.order.vo.OrderEndorseVo;
import com.belvenix.order.vo.OrderInfoVilidateVo;
import com.belvenix.order.vo.OrderInfoVo;
import com.belvenix.order.vo.OrderRefundVo;
import com.belvenix.order.vo.OrderVip;
import com.belvenix.order.vo.TicketOrderDetailVo;
import com.belvenix.order.vo.TicketOrderVo;
import com.belvenix.order.vo.TravelDetailOrderVo;
import com.belvenix.order.vo.VipOrderVO;
import com.belvenix.order.vo.oppointTicketVo;
import com.belvenix.order.vo.window.WindowParamVo;
import com.belvenix.pwb.vo.TktTransInfoVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface OrderInfoMapper extends BaseMapper<OrderInfo> {

	/**
	 * These four counts return a primitive int, so each statement must yield one non-null value.
	 * The three that take an OrderInfo read it under the key orderInfo.
	 */
	public int pageVoCount(@Param("orderInfoVo") OrderInfoVo orderInfoVo);

	public int getOrderNumByIdOrTele(@Param("orderInfo") OrderInfo orderInfo);

	public int getCountByConfiditon(@Param("orderInfo") OrderInfo orderInfo);

	public int getOrderNumByIdOrTeleByBuyer(@Param("orderInfo") OrderInfo orderInfo);

	/**
	 * The single unnamed String can be referenced by any name. The single-object return gives null
	 * when no row matches and an error when several rows do.
	 */
	public OrderInfoVo getTransNoByNo(String orderNo);

	public List<OrderInfo> getBuyOrderNum(OrderInfo orderInfo);

	public OrderInfo getOrderInfoByOrderDetailNo(@Param("orderDetailNo") String orderDetailNo);

	List<OrderVip> vipOrderStat(OrderVip orderVip);

	List<OrderInfoVilidateVo> getVilidateOrderInfo(@Param("day") String day, @Param("orderStatus") String orderStatus);

	/**
	 * Map results are keyed by column label: a list of maps for bookingOrder and one map for the
	 * others. sessionUse takes a Map whose keys its statement reads directly.
	 */
	List<Map<String, Object>> bookingOrder(String date);

	Map<String, Object> getOrderByCreateTime(String createTime);

	Map<String, Object> sessionUse(Map<String, Object> map);

	Map<String, Object> dayPlan(String date);

	List<VipOrderVO> listForVip(VipOrderVO vipOrderVO);

	List<VipOrderVO> exportListForVip(VipOrderVO vipOrderVO);

	List<OrderDetailVo> selectByVo(@Param("entity") OrderDetailVo entity);

	List<oppointTicketVo> getAppointTicket(@Param("ticketKind") String ticketKind, @Param("dateTime") String dateTime);

	Map<String, Object> ticketCheck(String ticketNo);

	/**
	 * 获取指定创建时间段内已支付订单的 订单金额、退款金额、退款手续费等信息
	 *
	 * @param startDate 开始时间
	 * @param endDate   结束时间
	 * @return OrderSumDto
	 */
	@Select("SELECT\t\t\t\t\t\t\t" +
			"    \tcount(oi.id) orderNum,\t\t\t\t" +
			"    \tsum(IFNULL(oi.order_sum, 0)) orderSum,\t\t" +
			"    \tIFNULL(sum(ro.refund_num), 0) refundNum,\t\t\t\t" +
			"    \tsum(IFNULL(ro.REFUND_SUM, 0)) refundSum,\t" +
			"    \tsum(IFNULL(ro.refund_fee, 0)) refundFee\t\t" +
			"    FROM\t\t\t\t\t\t\t" +
			"    \torder_info oi\t\t\t\t\t" +
			"    LEFT JOIN (SELECT ORDER_NO, count(id) refund_num, sum(IFNULL(REFUND_SUM, 0)) REFUND_SUM,\t" +
			"    \tsum(IFNULL(refund_fee, 0)) refund_fee FROM order_refund\t" +
			"    \tWHERE CREATE_TIME > #{startDate} \t\t\t" +
			"    \tand CREATE_TIME < #{endDate} GROUP BY ORDER_NO) ro ON oi.ORDER_NO = ro.ORDER_NO\t" +
			"    WHERE\t\t\t\t\t\t\t" +
			"    \toi.PAY_STATUS = '3'\t\t\t\t" +
			"    AND oi.CREATE_TIME  > #{startDate} \t\t\t" +
			"    AND oi.CREATE_TIME  < #{endDate}                         ")
	OrderSumDto getOrderSum(@Param("startDate") String startDate, @Param("endDate") String endDate);

	/**
	 * 查询指定条件段内的 检票人数 检票金额
	 * @param startDate String
	 * @param endDate String
	 * @return OrderSumDto
	 */
	@Select("select sum(t.PRINT_COUNT) checkNum,sum(t.TICKET_MODEL_PRICE) checkSum from tkt_trade_barcode t " +
			"where t.PRINT_TIME > #{startDate} and t.PRINT_TIME < #{endDate} ")
	OrderSumDto getCheckSum(@Param("startDate") String startDate, @Param("endDate") String endDate);

	/**
	 * 查询指定条件段内的 退款总数 退款总金额 退款总手续费
	 * @param startDate String
	 * @param endDate String
	 * @return OrderSumDto
	 */
	@Select("select count(1) auditRefundNum,sum(IFNULL(t.REFUND_SUM,0)) auditRefundSum,sum(IFNULL(t.REFUND_FEE,0)) auditRefundFee " +
			"from order_refund t where t.AUDIT_TIME > #{startDate} and t.AUDIT_TIME < #{endDate} ")
	OrderSumDto getAuditRefundSum(@Param("startDate") String startDate, @Param("endDate") String endDate);

	/**
	 * Uses the same entity key as selectByVo, so one OrderDetailVo can be passed to both.
	 */
	List<OrderDetailVo> selectByVoForMsg(@Param("entity") OrderDetailVo entity);

	List<TicketOrderVo> getTicketOrder(@Param("startTime") String startTime, @Param("buyerId") String buyerId,
			@Param("orderStatus") String orderStatus, @Param("orderType")String orderType);

	List<TicketOrderVo> getPlayDayTicketOrder(@Param("startTime") String startTime,@Param("buyerId") String buyerId);

	List<TicketOrderDetailVo> getTicketOrderDetail(@Param("orderNo") String orderNo);

	List<OrderRefundVo> getTicketOrderDetailRefund(@Param("orderNo") String orderNo);

	List<OrderEndorseVo> getTicketOrderDetailEndorse(@Param("orderNo") String orderNo);

	List<TicketOrderDetailVo> getRouteOrderDetail(@Param("orderNo") String orderNo);

	/**
	 * These travel counters are typed String, so numeric use needs parsing, and a statement that
	 * yields no row gives null.
	 */
	String getTravelOrderNum(@Param("buyerId") String buyerId, @Param("startTime") String startTime,
							 @Param("endTime") String endTime, @Param("printFlag") String printFlag);

	String getTravelWaitCheckOrder(@Param("buyerId") String buyerId, @Param("startTime") String startTime,
							 @Param("endTime") String endTime, @Param("printFlag") String printFlag,
							 @Param("specialTeamFlag") String specialTeamFlag);

	List<TravelDetailOrderVo> getTravelDetailOrderNum(@Param("buyerId") String buyerId,
			@Param("startTime") String startTime, @Param("endTime") String endTime);

	String getTravelRefundOrderNum(@Param("buyerId") String buyerId,
			@Param("startTime") String startTime, @Param("endTime") String endTime);

	String getTravelLeftNum(@Param("buyerId") String buyerId,
			@Param("startTime") String startTime, @Param("endTime") String endTime);

	/**
	 * Integer wrappers, unlike the int counts above, so an empty result reaches the caller as null
	 * instead of raising an error.
	 */
	Integer getWaitOrder(@Param("buyerId") String buyerId, @Param("startTime") String startTime);

	Integer getWaitTicket(@Param("buyerId") String buyerId, @Param("startTime") String startTime);


	/**
	 * Counts one buyer's orders of one account type in one status, and matches businessType
	 * against the order_type column. COUNT always yields a row, so the DTO is not null and
	 * orderNum is 0 when nothing matches. A null argument makes its equality false for every row,
	 * which also gives 0 rather than dropping that filter.
	 */
	@Select("select count(1) orderNum from order_info t where t.ACCOUNT_TYPE = #{accountType} and t.BUYER_ID = #{buyerId} and t.order_status = #{orderStatus} and t.order_type = #{businessType} ")
	OrderNumDTO getOrderNum(@Param("buyerId") String buyerId,
			@Param("accountType") String accountType, @Param("businessType") String businessType, @Param("orderStatus") String orderStatus);

	/**
	 * 不同账号 不同的查询条件 查询当前状态的订单数量
	 * @param maxTeam
	 * @param specialTeamFlag
	 * @param buyerId
	 * @param accountType 账号类型
	 * @param businessType	 业务类型
	 * @param orderStatus 订单状态
	 * @return
	 */
	OrderNumDTO newGetOrderNum(@Param("maxTeam") String maxTeam, @Param("specialTeamFlag") String specialTeamFlag, @Param("buyerId") String buyerId,
			@Param("accountType") String accountType,@Param("businessType")  String businessType, @Param("orderStatus") String orderStatus);

	List<OrderInfo> getLeagOrder(@Param("opId") Long opId, @Param("ticketKind") String ticketKind, @Param("adTicketKind") String adTicketKind);

	List<OrderInfo> getSellerOrder(@Param("sellerId") Long sellerId,
							   @Param("beginDate") String beginDate,
							   @Param("orderNo") String orderNo,
							   @Param("barcode") String barcode);

	/**
	 * queryTodayOrder, getFinishOrders and getCheckOverOrder take no arguments, so any date or
	 * status cut-off they apply is fixed in their statements, not chosen by callers.
	 */
	List<OrderInfo> queryTodayOrder();

	List<OrderInfo> getFinishOrders();

	List<OrderInfo> getCheckOverOrder();

	List<OrderInfo> getListByOrderDetailIds(@Param("ids")Long[] ids);

	/**
	 * The void return discards the affected-row count, so the caller cannot tell whether any order
	 * matched orderNo.
	 */
	void updateTeamGuider(@Param("orderNo")String orderNo, @Param("guiderReturnNum") Long guiderReturnNum);

	List<OrderInfo> queryTransRecord(@Param("beginDate") String beginDate,
									 @Param("endDate") String endDate,
									 @Param("orderNo") String orderNo,
									 @Param("sellerId") Long sellerId);

	List<OrderDetailVo> queryTransRecordDetailVos(@Param("orderNo") String orderNo);

	/**
	 * Also a primitive int, so the statement must yield a value. sellerId is a Long while the
	 * sign-in and sign-out bounds are strings.
	 */
	int getPreOrderNum(@Param("sellerId") Long sellerId,
					   @Param("signInDate") String signInDate, @Param("signOutDate") String signOutDate);

	/**
	 * 查询数据库服务器当前时间
	 *
	 * @return
	 */
	@Select("SELECT NOW()")
	Date getServerDateTime();

	/**
	 * 更新订单版本号
	 *
	 * @param orderNo 订单号
	 * @param version 版本号
	 */
	void updateVersion(@Param("orderCode") String orderNo, @Param("version") String version);

	/**
	 * 解锁订单
	 *
	 * @param orderNo
	 */
	@Update("UPDATE ORDER_INFO SET ORDER_STATUS = 5, MODIFY_TIME = NOW() WHERE ORDER_NO = #{orderNo}")
	void unlock(@Param("orderNo") String orderNo);

	/**
	 * Both window queries read the same WindowParamVo under entity. One returns order rows and the
	 * other returns TktTransInfoVo rows.
	 */
	List<OrderInfo> getTransOrderInfos(@Param("entity") WindowParamVo entity);

	List<TktTransInfoVo> queryTransInfo(@Param("entity") WindowParamVo orderInfo);

	/**
	 * A single-object lookup by pay order number: null when nothing matches and an error if
	 * several rows come back.
	 */
	GetBarCodeInfoByPayOrderNoPO getBarCodeInfoByPayOrderNO(@Param("payOrderNo") String payOrderNo);

    /**
     * Another query without arguments, so the day it covers is set by its statement rather than by
     * the caller.
     */
    List<OrderInfo> queryYesterdayOrder();
}
