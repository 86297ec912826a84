package com.belvenix.order.service;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.model.DataGrid;
import com.belvenix.core.model.Page;
import com.belvenix.order.dao.OrderRefundMapper;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.vo.OrderDetailSumVo;
import com.belvenix.order.vo.OrderRefundAuditVo;
import com.belvenix.order.vo.OrderRefundVo;
import com.belvenix.order.vo.WebOrderInfoVo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract OrderRefund service with Long ids on top of BaseBiz.
 */
public abstract class OrderRefundService extends BaseBiz<OrderRefundMapper, OrderRefund, Long> {

    /**
     * 根据订单号得到退票对象
     *
     * @param orderNo
     * @return
     */
    public abstract List<OrderRefund> getByOrderNo(String orderNo);

    /**
     * 根据退款单据号获取退单实体
     *
     * @param refundNo
     * @return
     */
    public abstract OrderRefund getEntityByOrderRefundNo(String refundNo);

    /**
     * The four paging queries below share the (OrderRefundVo, Page) arguments and return a
     * DataGrid.
     */
    public abstract DataGrid<OrderRefundVo> listVoPage(OrderRefundVo orderRefundVo, Page page);

    public abstract DataGrid<OrderDetailSumVo> listVoSumMoneyPage(OrderRefundVo orderRefundVo, Page page);

    public abstract DataGrid<OrderDetailSumVo> listVoSumMoneyPageT(OrderRefundVo orderRefundVo, Page page);

    public abstract DataGrid<OrderDetailSumVo> listVoPageSum(OrderRefundVo orderRefundVo, Page page);

    public abstract OrderRefundAuditVo getAuditInfoByRefundNo(String orderNo);

    public abstract List<OrderRefund> getRefundByAudit(String shopId, String proNo);

    public abstract void RefundMoney(OrderRefund orderRefund, Long operatorId, OrderInfo orderInfo);

    /**
     * 获取退款的金额
     * @param masterId
     * @param dtlId
     * @return
     */
    public abstract Map<String, Object> getRefundSum(Long[] masterId,Long[] dtlId);


    /**
     * Overload of getRefundSum keyed by a single refund id plus two detail-id arrays, beside the
     * master/detail-array form above.
     */
    public abstract Map<String,Object> getRefundSum(Long refundId,Long[] dtl1,Long[] dtl2);

    /**
     * 查询退票订单
     * @param proNo
     * @param openId
     * @param shopId
     * @param startDate
     * @param endDate
     * @param pageNo
     * @param pageSize
     * @return
     */
    public abstract DataGrid<WebOrderInfoVo> getRefundOrder(String proNo, String openId, Long shopId, String startDate, String endDate, Integer pageNo, Integer pageSize);

    /**
     * Looks up by order number and openId together.
     */
    public abstract WebOrderInfoVo getWapRefundVoByOrderNo(String orderNo,String openId);

    /**
     * Order and detail ids arrive as arrays, while refund money and fee are BigDecimal here.
     * getRefundFee, by contrast, works in double.
     */
    public abstract HashMap<String, Object> doHotelForceRefund(Long[] orderId, Long[] dtlId, BigDecimal refundMoney, Map<String, String[]> orderNupArr, BigDecimal feeNum);

    /**
     * Same parameters as getRefundOrder.
     */
    public abstract DataGrid<WebOrderInfoVo> getQueryRefundOrder(String proNo, String openId, Long shopId, String startDate, String endDate, Integer pageNo, Integer pageSize);

    /**
     * 批量退款
     *
     * @param orderIds
     * @param operatorId
     */
    public abstract void refundAll(Long[] orderIds, Long operatorId);

    /**
     * 批量退款
     *
     * @param dtlIds 明细ID数组
     * @param refPark 是否退停车
     * @param reason  退票原因枚举值
     * @param reasonLabel 退票备注
     * @param operator 操作人ID
     */
    public abstract void batchRefund(Long[] dtlIds, boolean refPark, String reason, String reasonLabel, String operator);

    /**
     * 获取退票手续费
     *
     * @param price
     * @param ticketId
     * @return
     */
    public abstract double getRefundFee(Double price, Long ticketId);

    public abstract DataGrid<OrderRefundVo> listAgentVoPage(OrderRefundVo orderRefundVo, Page page);

    /**
     * Several refunds can share one trans number, hence a list.
     */
    public abstract List<OrderRefund> getByTransNo(String transNo);

    /**
     * Returns raw Map rows; the keys come from the implementation's query.
     */
    public abstract List<Map> getRefundCount(String beginTime, String endTime, String module);
}
