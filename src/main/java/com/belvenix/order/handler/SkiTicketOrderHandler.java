/*
 * Abstract handler for ski-park ticket orders. Subclasses implement ordering and refunding.
 * doRefundSkiPark performs the ticket side of a refund in one transaction: for each refund detail
 * it marks the detail successful, lowers the order detail quantity, returns stock for the rate
 * code and date range, and flags the linked real-name rows through doUpdateLinkMans. It then moves
 * the refund from ticket-refunded to awaiting-money, runs post-refund work, deletes the synced
 * order and writes an operation log. saveOrderTicket records the ski time for a saved order
 * detail.
 */
package com.belvenix.order.handler;

import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.product.skipark.biz.OrderSkiTicketBiz;
import com.belvenix.product.skipark.entity.OrderSkiTicket;
import com.belvenix.product.skipark.entity.SkiParkTicket;
import com.xiaoleilu.hutool.util.StrUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 滑雪票付订单
 * @type SkiTicketOrderHandler.java
 */
public abstract class SkiTicketOrderHandler extends OrderHandler{

    @Autowired
    private OrderSkiTicketBiz orderSkiTicketBiz;

    /**
     * 滑雪场门票下单
     * @param preOrder
     * @param preOrderMan
     * @param payOrder
     * @return
     */
    public abstract OrderInfo saveOrder(PreOrderProductDTO preOrder, PreOrderManDTO preOrderMan, PayOrderDO payOrder);

    /**
     * 滑雪场门票退款
     * @param refundOrder
     * @return
     */
    public abstract Boolean refundOrder(RefundOrderSecondDto refundOrder);

    /**
     * 滑雪场门票退款
     * @param orderRefundDetails
     * @param orderRefund
     * @param orderInfo
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean doRefundSkiPark(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo){

        //处理退单详情
        orderRefundDetails.forEach(orderRefundDetail ->  {
            //退票成功
            orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());
            //修改订单详情票数
            OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
            //退票减掉订单游玩人数
            orderDetail = orderRefundBiz.changeAmountByRefund(orderDetail,orderRefundDetail.getRefundNum());
            // Saves the detail returned by changeAmountByRefund. The stock call below passes 0L
            // minus the refund number, so refunding 2 tickets passes -2 for the detail's rate
            // code, start date and end date.
            orderDetailBiz.updateSelectiveById(orderDetail);
            //退票罗库存
            productDailyStockBiz.updateRatecodeStock(0L-orderRefundDetail.getRefundNum(), orderDetail.getRateCode(),
                    orderDetail.getStartDate(),orderDetail.getEndDate(), null);
            //更新实名制信息
            doUpdateLinkMans(orderRefundDetail);
        });
        //退票成功,状态改为待退款
        orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(),
            RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), orderRefundDetails);
        //退票后方法
        orderRefundBiz.doSomethingAfterRefunded(orderInfo);
        //删除同步的订单
        orderRefundBiz.delOrderSync(orderInfo.getOrderNo());
        //处理退单日志
        orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo,null,
            String.format("主单号:%s,退单号：%s,退单数量:%d",orderInfo.getOrderNo(),orderRefund.getRefundNo(),orderRefund.getRefundNum()),
            orderInfo.getBuyerId(), true);
        // Returns true once every step has finished. Any exception ends the method first and,
        // under rollbackFor = Exception.class, rolls back the detail, stock and real-name updates
        // made above.
        return true;
    }

    /**
     * 实名制同步
     *
     * @param orderRefundDetail
     */
    public void doUpdateLinkMans(OrderRefundDetail orderRefundDetail) {
        //修改实名制
        if (StrUtil.isNotEmpty(orderRefundDetail.getLinkMans())) {
            //linkMans存放实名制表id
            if (!orderRefundDetail.getLinkMans().contains(",")) {
                //单个实名制修改退款标志
                OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.valueOf(orderRefundDetail.getLinkMans()));
                // With no comma, the whole linkMans string is parsed as one id, so "42" marks
                // model 42 as refunded. A non-numeric value makes Long.valueOf throw
                // NumberFormatException.
                orderDetailModel.setRefunded(SysParamEnum.BASE_STATUS_TRUE.getKey());
                orderDetailModelBiz.update(orderDetailModel);
            } else {
                //多个实名制修改退款标志
                String[] moIds = orderRefundDetail.getLinkMans().split(",");
                // A comma list such as "12,15" updates models 12 and 15 in that order. A value
                // like "12,,15" yields an empty segment, and Long.valueOf throws
                // NumberFormatException on it.
                for (String item : moIds) {
                    OrderDetailModel orderDetailModel = orderDetailModelBiz.get(Long.valueOf(item));
                    orderDetailModel.setRefunded(SysParamEnum.BASE_STATUS_TRUE.getKey());
                    orderDetailModelBiz.update(orderDetailModel);
                }
            }
        }
    }

    /**
     * 保存滑雪票订单
     * @param tempDetail
     * @param skiParkTicket
     */
    protected void saveOrderTicket(OrderDetail tempDetail, SkiParkTicket skiParkTicket){
        // Links the ski record to the saved detail by id, detail number and order number, and
        // copies the ticket's ski time. The saved entity is not returned to the caller.
        OrderSkiTicket record = new OrderSkiTicket();
        record.setOrderDetailId(tempDetail.getId());
        record.setOrderDetailNo(tempDetail.getOrderDetailNo());
        record.setOrderNo(tempDetail.getOrderNo());
        record.setSkiTime(skiParkTicket.getSkiTime());
        orderSkiTicketBiz.save(record);
    }
}
