/*
 * Queries refund detail rows by building a partly filled example entity and passing it to the
 * inherited list, and links those rows to their refund records. Several lookups go from a detail
 * number to the matching refunds through OrderRefundBiz, returning either the first refund found
 * or the first with a given audit and processing status. It also serves two external trade-return
 * reports, whose rows come from the mapper and are stamped with the code and name of the park
 * record with id 1.
 */
package com.belvenix.order.biz;

import com.belvenix.common.model.esb.BaseReq;
import com.belvenix.common.util.AssertUtil;
import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderRefundDetailMapper;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.vo.OrderRefundDetailVo;
import com.belvenix.order.vo.esb.WebTradeReturnVo;
import com.belvenix.order.vo.esb.XxTradeReturnVo;
import com.belvenix.product.ticket.biz.ParkInfoBiz;
import com.belvenix.product.ticket.entity.ParkInfo;
import com.xiaoleilu.hutool.util.CollectionUtil;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 退款明细
 * </p>
 *
 */
@Service
public class OrderRefundDetailBiz extends BaseBiz<OrderRefundDetailMapper, OrderRefundDetail, Long> {
    @Autowired
    private OrderRefundBiz orderRefundBiz;
    @Autowired
    private ParkInfoBiz parkInfoBiz;


    /**
     * 查询基本订单的退款数据
     *
     * @param orderNo
     */
    public List<OrderRefundDetail> listByOrderNo(String orderNo, String refundNo) {
        // Both numbers are required, so a blank order or refund number fails the assertion before
        // any query runs. The result is the details matching both numbers.
        AssertUtil.notEmpty(orderNo, "订单无效！");
        AssertUtil.notEmpty(refundNo, "订单无效！");
        OrderRefundDetail orderRefundDetail = new OrderRefundDetail();
        orderRefundDetail.setOrderNo(orderNo);
        orderRefundDetail.setRefundNo(refundNo);
        return list(orderRefundDetail);
    }

    /**
     * 查询基本订单的退款数据
     *
     * @param orderDetailNo
     */
    public List<OrderRefundDetail> listByOrderDetailNo(String orderDetailNo, String refundNo) {
        AssertUtil.notEmpty(orderDetailNo, "订单无效！");
        AssertUtil.notEmpty(refundNo, "订单无效！");
        OrderRefundDetail orderRefundDetail = new OrderRefundDetail();
        orderRefundDetail.setOrderDetailNo(orderDetailNo);
        orderRefundDetail.setRefundNo(refundNo);
        return list(orderRefundDetail);
    }


    /**
     * 查询基本订单的退款数据
     *
     * @param orderNo
     * @return
     */
    private List<OrderRefundDetail> getByOrderNo(String orderNo) {
        // A blank or whitespace-only number is rejected with a BusinessException instead of
        // querying with no order filter.
        if (StringUtils.isBlank(orderNo)) {
            throw new BusinessException("订单不存在。");
        }
        OrderRefundDetail orderRefund = new OrderRefundDetail();
        orderRefund.setOrderNo(orderNo);
        return list(orderRefund);
    }


    /**
     * 根据refundNo 查询OrderRefundDetail
     *
     * @param refundNo
     * @return
     */
    public List<OrderRefundDetailVo> listByOrderRefundNo(String refundNo) {
        // Unlike the list helpers, this goes through a custom mapper query that returns view
        // objects rather than entities.
        return mapper.listByOrderRefundNo(refundNo);
    }


    public OrderRefund getPendingRefund(String orderDetailNo) {
        OrderRefundDetail orderRefundDetail = new OrderRefundDetail();
        orderRefundDetail.setOrderDetailNo(orderDetailNo);
        // One detail number can appear in several refunds, so every matching detail is checked.
        List<OrderRefundDetail> list = list(orderRefundDetail);
        if (CollectionUtil.isNotEmpty(list)) {
            for (OrderRefundDetail ord : list) {
                // Each detail costs one refund lookup, done in list order. The first refund with
                // audit status "3" and status "0" is returned; null comes back when the list is
                // empty or nothing matches. Each refund found must be non-null for the status
                // checks to run.
                OrderRefund orderRefund = orderRefundBiz.getEntityByOrderRefundNo(ord.getRefundNo());
                //根据订单退款明细对应退款记录状态 判断是否已审核
                if (StringUtils.equals(orderRefund.getAuditStatus(), "3")
                        && StringUtils.equals(orderRefund.getStatus(), "0")) {
                    return orderRefund;
                }
            }
        }
        return null;
    }


    /**
     * 根据退款订单号或订单明细查询
     *
     * @param refundNo
     * @param orderDetailNo
     * @return
     */
    public List<OrderRefundDetail> selectOrderRefundDetailByOrderDetailNo(String refundNo, String orderDetailNo, String status) {
        OrderRefundDetail orderRefundDetail = new OrderRefundDetail();
        // A blank argument is left unset, so each argument narrows the query only when it has
        // text. For example, a refund number with a blank detail number and blank status returns
        // every detail of that refund.
        if (StrUtil.isNotBlank(refundNo)) {
            orderRefundDetail.setRefundNo(refundNo);
        }
        if (StrUtil.isNotBlank(orderDetailNo)) {
            orderRefundDetail.setOrderDetailNo(orderDetailNo);
        }
        if (StrUtil.isNotBlank(status)) {
            orderRefundDetail.setStatus(status);
        }
        return list(orderRefundDetail);


    }


    public OrderRefund getNoticeRefund(String orderDetailNo) {
        OrderRefundDetail orderRefundDetail = new OrderRefundDetail();
        orderRefundDetail.setOrderDetailNo(orderDetailNo);
        List<OrderRefundDetail> list = list(orderRefundDetail);
        if (CollectionUtil.isNotEmpty(list)) {
            for (OrderRefundDetail ord : list) {
                // There is no status check here: the refund of the first detail in list order is
                // returned, and null is returned only when no detail matches.
                OrderRefund orderRefund = orderRefundBiz.getEntityByOrderRefundNo(ord.getRefundNo());
                return orderRefund;
            }
        }
        return null;
    }

    /**
     * 根据订单检索号 查询退款订单
     *
     * @param orderRetreatCode
     * @return
     */
    public OrderRefund getOrderRefundByOrderRetreatCode(String orderRetreatCode) {
        OrderRefundDetail orderRefundDetail = new OrderRefundDetail();
        orderRefundDetail.setRetreatCode(orderRetreatCode);
        // Expects at least one detail with this retreat code. When there are several, the first
        // match's refund number decides which refund is returned.
        return orderRefundBiz.getEntityByOrderRefundNo(list(orderRefundDetail).get(0).getRefundNo());
    }


    /**
     * 根据接口参数获取信息
     *
     * @param baseReq
     * @return
     */
    public Integer getXxTradeReturnListCount(BaseReq baseReq){
        // Returns the row count from the mapper for the same request object that
        // getXxTradeReturnList takes.
        return mapper.getXxTradeReturnListCount(baseReq);
    }

    /**
     * 根据接口参数获取信息
     * @param baseReq
     * @return
     */
    public List<XxTradeReturnVo> getXxTradeReturnList(BaseReq baseReq){
        // The park record with id 1 is read once, and its goods code and name, passed through nvl,
        // are copied onto every row. The rows are otherwise returned as the mapper gave them.
        ParkInfo parkInfo = parkInfoBiz.get(1l);
        List<XxTradeReturnVo> res = mapper.getXxTradeReturnList(baseReq);
        for(XxTradeReturnVo xxTradeReturnVo : res){
            xxTradeReturnVo.setScenic_code(com.belvenix.common.util.StrUtil.nvl(parkInfo.getGoodsCode()));
            xxTradeReturnVo.setScenic_name(com.belvenix.common.util.StrUtil.nvl(parkInfo.getName()));
        }
        return res;
    }

    /**
     * 根据接口参数获取信息
     * @param baseReq
     */
    public Integer getWebTradeReturnListCount(BaseReq baseReq){
        return mapper.getWebTradeReturnListCount(baseReq);
    }


    /**
     * 根据接口参数获取信息
     * @param baseReq
     * @return
     */
    public List<WebTradeReturnVo> getWebTradeReturnList(BaseReq baseReq){
        // Applies the same park code and name stamping as getXxTradeReturnList, here to the web
        // trade-return rows.
        ParkInfo parkInfo = parkInfoBiz.get(1l);
        List<WebTradeReturnVo> res = mapper.getWebTradeReturnList(baseReq);
        for(WebTradeReturnVo webTradeReturnVo : res){
            webTradeReturnVo.setScenic_code(com.belvenix.common.util.StrUtil.nvl(parkInfo.getGoodsCode()));
            webTradeReturnVo.setScenic_name(com.belvenix.common.util.StrUtil.nvl(parkInfo.getName()));
        }
        return res;
    }
}
