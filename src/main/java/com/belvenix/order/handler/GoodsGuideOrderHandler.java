/*
 * Abstract base for guide-service orders; subclasses define saving and refunding.
 * doRefundGoodsGuide reduces each sub-order's paid amount and passes the negated refund count to
 * both rate-code stock and product stock over the sub-order's start to end dates. It then moves
 * the refund to ticket-refunded / money-waiting, runs the post-refund hook, deletes the sync
 * record and logs.
 */
package com.belvenix.order.handler;

import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.product.ticket.biz.ParkTicketBiz;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class GoodsGuideOrderHandler extends OrderHandler {

    @Autowired
    private OrderTicketBiz orderTicketBiz;
    @Autowired
    private ParkTicketBiz parkTicketBiz;


    //子单处理
    public abstract OrderInfo saveOrder(PreOrderProductDTO preOrderProduct, PreOrderManDTO preOrderMan, PayOrderDO payOrderDO);

    //退单处理
    public abstract Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto);


    /**
     * 导游退款操作
     */
    public Boolean doRefundGoodsGuide(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
        // Unlike the car and hotel refunds, the detail status is left unchanged here.
        orderRefundDetails.forEach(orderRefundDetail -> {
            OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());

            //修改子单对应商品支付金额
            orderRefundBiz.changeAmountByRefund(orderDetail,orderRefundDetail.getRefundNum());
            // Stock is then given back on both the rate code and the model code, up to and
            // including the end date, unlike the hotel refund, which stops one day earlier.
            orderDetailBiz.update(orderDetail);
            //修改库存
            productDailyStockBiz.updateRatecodeStock(0L - orderRefundDetail.getRefundNum(), orderDetail.getRateCode(),
                    orderDetail.getStartDate(), orderDetail.getEndDate(), null);

            //修改品类库存
            productDailyStockBiz.updateProductStock(0L - orderRefundDetail.getRefundNum(),
                    orderDetail.getModelCode(), orderDetail.getStartDate(),
                    orderDetail.getEndDate(), null);

        });

        //更新退款单状态
        orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(),
                RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), orderRefundDetails);

        orderRefundBiz.doSomethingAfterRefunded(orderInfo);
        // The sync record is deleted only after the refund status and the post-refund hook are
        // done.
        orderRefundBiz.delOrderSync(orderInfo.getOrderNo());

        orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo, null,
                String.format("主单号:%s,退单号：%s,退单数量:%d", orderInfo.getOrderNo(), orderRefund.getRefundNo(),
                        orderRefund.getRefundNum()), orderInfo.getBuyerId(), true);

        // Returns true whenever no exception is thrown.
        return true;
    }


}
