/*
 * Queries order detail rows, alone or joined with order info, check, sync, model and cinema
 * records. The results feed view objects, refund lists, per-order totals and the counts used for
 * limits and ESB trade paging. Annotated methods carry their SQL inline, while the others use
 * @Param to give the names their statements read.
 */
package com.belvenix.order.dao;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.core.mapper.BaseMapper;
import com.belvenix.message.entity.SubsysLinkMan;
import com.belvenix.order.dto.OrderInfoDTO;
import com.belvenix.order.dto.RefundOrderDetailDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.vo.OrderDetailVo;
import com.belvenix.order.vo.OrderLinkVo;
import com.belvenix.order.vo.esb.XxTradeVo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 订单_订单_详情表 Mapper 接口
 * </p>
 *
 */
public interface OrderDetailMapper extends BaseMapper<OrderDetail> {

    /**
     * Binds orderNo by name. listVoDjq below returns the same view type from inline SQL.
     */
    List<OrderDetailVo> listVo(@Param("orderNo") String orderNo);

    /**
     * Groups details per order, summing LEFT_AMOUNT, and matches order info with LIKE on the order
     * number. Without a % in the argument, it matches only that exact number. The transNo subquery
     * must find at most one payment transaction with TRANS_TYPE '1' and PAY_STATUS '3'.
     */
    @Select("SELECT\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
        "       \tt.ORDER_NO orderNo,\t\t\t\t\t\t\t\t\t\t\t\t"+
        "       \tsum(t.LEFT_AMOUNT) leftAmount,\t\t\t\t\t\t\t\t\t\t\t"+
        "         oi.PAY_TYPE gateway,\t\t\t\t\t\t\t\t\t\t\t\t\t"+
        "       \toi.PAY_TYPE_VIEW gatewayName,oi.ORDER_SUM orderSum,\t\t\t\t\t\t\t\t\t\t\t"+
        "         (select ti.TRANS_NO from trans_info ti where ti.BUSINESS_NO = oi.PAY_ORDER_NO and ti.TRANS_TYPE = '1' and ti.PAY_STATUS = '3') transNo"+
        "   FROM\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
        "       \torder_detail t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
        "       INNER JOIN order_info oi ON t.ORDER_NO = oi.order_no\tand oi.order_no like #{orderNo}\t\t\t\t\t\t\t\t"+
        "       GROUP BY\t\t\t\t\t\t\t\t\t\t\t\t\t\t"+
        "       \tt.order_no,\t\t\t\t\t\t\t\t\t\t\t\t\t"+
        "       \toi.PAY_TYPE,\t\t\t\t\t\t\t\t\t\t\t\t\t"+
        "       \toi.PAY_TYPE_VIEW                                                                                                       ")
    List<OrderInfoDTO> listDetailVo(String orderNo);

    /**
     * Combines a comma join with a LEFT JOIN, so model rows without a cinema order still appear,
     * with null session type, begin time and explain price.
     */
    @Select("select odm.id,odm.checked ,od.RATE_NAME modelName,od.PRICE PRICE ,co.SESSION_TYPE sessionType,co.BEGIN_TIME beginTime,co.EXPLAIN_PRICE explainPrice,odm.LINK_MAN linkName,odm.MAIN_IDCARD linkIdcard from order_detail od,order_detail_model odm left join cinema_order co on odm.ORDER_DETAIL_NO = co.ORDER_DETAIL_NO  where od.ORDER_DETAIL_NO = odm.ORDER_DETAIL_NO  and od.order_no = #{orderNo}")
    List<OrderLinkVo> listLinkVo(String orderNo);

    /**
     * The sync join carries os.status = 1 in its ON clause, so details with no such sync row, or
     * no check row, still appear with null syncStatus or checkNum. DISTINCT removes only rows that
     * match in every selected column.
     */
    @Select("select distinct od.id id, od.order_info orderInfo,od.model_type modelType, od.start_date startDate,od.left_amount leftAmount, od.end_date endDate, od.order_id ordId, od.order_no orderNo, od.order_detail_no orderDetailNo, od.order_type orderType,od.amount amount,oc.check_num checkNum,os.status syncStatus, od.refund_amount refundNum, od.price price, od.rate_name rateName,od.model_depend_id modelDependId,od.model_code modelCode,od.EXTERNAL_ORDER_NO externalOrderNo from order_detail od left join order_check oc on od.order_detail_no = oc.order_detail_no left join order_sync os on od.order_no = os.order_no and os.status = 1 where od.order_no = #{orderNo}")
    List<OrderDetailVo> listVoDjq(String orderNo);

    List<RefundOrderDetailDto> listRefund(@Param("ids") List<String> ids);

    List<OrderDetailVo> listTeamVo(@Param("orderNo") String orderNO, @Param("modelType") String modelType);

    /**
     * Returns a count for a date window, ID card or telephone, and rate code.
     * getOrderNumByRealNameIdCards below takes the same inputs without the telephone.
     */
    int getOrderNumByIdOrTeleForTeamOrder(@Param("startDate") Date startDate, @Param("endDate") Date endDate, @Param("idCardNo") String idCardNo, @Param("tele") String tele, @Param("rateCodeId") Long rateCodeId);

    int getOrderNumByRealNameIdCards(@Param("startDate") Date startDate, @Param("endDate") Date endDate, @Param("idCardNo") String idCardNo, @Param("rateCodeId") Long rateCodeId);

    int selectCountByByOrderNo(@Param("orderNo") String orderNo);

    OrderDetail getbyOrderDetailNoIncludeDeleted(@Param("orderDetailNo")String orderDetailNo);

    List<OrderDetail> getListByIds(Long[] ids);

    /**
     * Takes the same kind of id array but maps rows to SubsysLinkMan contacts.
     */
    List<SubsysLinkMan> listByIds(Long[] ids);

    List<OrderDetailVo> travelDemandPageVo(@Param("ids")List<String> ids);

    /**
     * Counts only rows with DELETED 'F'. IFNULL turns the null SUM of an order with no such rows
     * into 0.
     */
    @Select("SELECT IFNULL(SUM(AMOUNT),0) FROM order_detail WHERE ORDER_NO = #{orderNo} AND DELETED = 'F' ")
    Long sumTicketCountByOrderNo(@Param("orderNo") String orderNo);

    /**
     * Sums ORDER_SUM over the same rows, so an order with no live details yields 0 rather than
     * null.
     */
    @Select("SELECT IFNULL(SUM(ORDER_SUM),0) FROM order_detail WHERE ORDER_NO = #{orderNo} AND DELETED = 'F' ")
    BigDecimal sumPaySum(@Param("orderNo") String orderNo);
    /**
     * Totals REFUND_AMOUNT over live rows. For example, rows with 2 and 3 give 5, and no rows give
     * 0.
     */
    @Select("SELECT IFNULL(SUM(REFUND_AMOUNT),0) FROM order_detail WHERE ORDER_NO = #{orderNo} AND DELETED = 'F' ")
    Long getRefundSum(@Param("orderNo") String orderNo);

    /**
     * Binds the OrderInfo as entity, so the statement reads its fields as entity.field.
     */
    List<OrderDetailVo> getTransOrderDetails(@Param("entity") OrderInfo orderInfo);

    /**
     * Takes the same BaseReq, bound as bean, as getxxTradeList.
     */
    Integer getxxTradeListCount(@Param("bean") BaseReq baseReq);

    List<XxTradeVo> getxxTradeList(@Param("bean") BaseReq baseReq);

    /**
     * Takes the detail numbers as one String rather than a list, so the caller must format them as
     * the statement expects.
     */
    List<OrderDetail> queryYesterdayOrderDetail(String orderDetailNoList);
}
