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

    public abstract OrderRefundAuditVo getAuditInfoByRefundNo(String refundNo);

    public abstract List<OrderRefund> getRefundByAudit(String auditStatus, String orderNo);

    public abstract void RefundMoney(OrderRefund orderRefund, Long operatorId, OrderInfo orderInfo);

    /**
     * 获取退款的金额
     * @param detailIds
     * @param nums
     * @return
     */
    public abstract Map<String, Object> getRefundSum(Long[] detailIds,Long[] nums);


    /**
     * Overload of getRefundSum keyed by a single order id plus detail-id and count arrays, beside
     * the detail/count-array form above.
     */
    public abstract Map<String,Object> getRefundSum(Long orderId,Long[] detailIds,Long[] nums);

    /**
     * 查询退票订单
     * @param orderNo
     * @param tele
     * @param buyerId
     * @param orderStatus
     * @param businessType
     * @param pageNo
     * @param pageSize
     * @return
     */
    public abstract DataGrid<WebOrderInfoVo> getRefundOrder(String orderNo, String tele, Long buyerId, String orderStatus, String businessType, Integer pageNo, Integer pageSize);

    /**
     * Looks up by order number and refund number together.
     */
    public abstract WebOrderInfoVo getWapRefundVoByOrderNo(String orderNo,String refundNo);

    /**
     * Order and detail ids arrive as arrays, while refund money and fee are BigDecimal here.
     * getRefundFee, by contrast, works in double.
     */
    public abstract HashMap<String, Object> doHotelForceRefund(Long[] orderId, Long[] dtlId, BigDecimal refundMoney, Map<String, String[]> orderNupArr, BigDecimal feeNum);

    /**
     * Same parameters as getRefundOrder.
     */
    public abstract DataGrid<WebOrderInfoVo> getQueryRefundOrder(String orderNo, String tele, Long buyerId, String orderStatus, String businessType, Integer pageNo, Integer pageSize);

    /**
     * 批量退款
     *
     * @param refundIds
     * @param operatorId
     */
    public abstract void refundAll(Long[] refundIds, Long operatorId);

    /**
     * 批量退款
     *
     * @param orderIds 订单ID数组
     * @param feeFlag 是否免手续费
     * @param userId 操作人ID
     * @param userName 操作人姓名
     * @param loginName 操作人登录名
     */
    public abstract void batchRefund(Long[] orderIds, boolean feeFlag, String userId, String userName, String loginName);

    /**
     * 获取退票手续费
     *
     * @param refundSumBase
     * @param orderId
     * @return
     */
    public abstract double getRefundFee(Double refundSumBase, Long orderId);

    public abstract DataGrid<OrderRefundVo> listAgentVoPage(OrderRefundVo orderRefundVo, Page page);

    /**
     * Several refunds can share one trans number, hence a list.
     */
    public abstract List<OrderRefund> getByTransNo(String transNo);

    /**
     * Returns raw Map rows; the keys come from the implementation's query.
     */
    public abstract List<Map> getRefundCount(String beginTime, String endTime, String sellerId);
}
