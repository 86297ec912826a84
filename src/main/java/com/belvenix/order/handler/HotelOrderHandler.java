/*
 * Abstract base for hotel orders; subclasses define saving and refunding. In one transaction,
 * doRefundHotel marks each refund detail successful, reduces the sub-order's paid amount and gives
 * back nightly stock. It then moves the refund to ticket-refunded / money-waiting, runs the
 * post-refund hook, deletes the order's sync record and logs.
 */
package com.belvenix.order.handler;

import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.product.StockLockStatusEnums;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.xiaoleilu.hutool.date.DateUtil;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public abstract class  HotelOrderHandler extends OrderHandler {

    //子单处理
    public abstract OrderInfo saveOrder(PreOrderProductDTO preOrderProduct, PreOrderManDTO preOrderMan, PayOrderDO payOrderDO);

    //退单处理
    public abstract Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto);

    /**
     * 酒店退款操作
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean doRefundHotel(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
        orderRefundDetails.forEach(orderRefundDetail -> {
            // The status is set on the object only; the list is passed to updateOrderRefund after
            // the loop.
            orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());

            OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());

            //修改子单对应商品支付金额
            orderRefundBiz.changeAmountByRefund(orderDetail,orderRefundDetail.getRefundNum());
            // Stock covers nights only, from the start date to the end date minus one day: a stay
            // from day 10 to day 12 changes days 10 and 11, for both rate-code stock and product
            // stock, and the product call is tagged REFUND.
            orderDetailBiz.update(orderDetail);
            //修改库存（入住全段库存管理，离店日不计）
            productDailyStockBiz.updateRatecodeStock(0L - orderRefundDetail.getRefundNum(), orderDetail.getRateCode(),
                    orderDetail.getStartDate(), DateUtil.offsetDay(orderDetail.getEndDate(),-1), null);
            //修改品类库存
            productDailyStockBiz.updateProductStock(0L - orderRefundDetail.getRefundNum(),
                    orderDetail.getModelCode(), orderDetail.getStartDate(), DateUtil.offsetDay(orderDetail.getEndDate(),-1), null, StockLockStatusEnums.REFUND);

        });

        //更新退款单状态
        orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(),
                RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), orderRefundDetails);

        // The post-refund hook and sync-record deletion run after the refund status update, before
        // the log.
        orderRefundBiz.doSomethingAfterRefunded(orderInfo);
        orderRefundBiz.delOrderSync(orderInfo.getOrderNo());
        orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo, null,
                String.format("主单号:%s,退单号：%s,退单数量:%d", orderInfo.getOrderNo(), orderRefund.getRefundNo(),
                        orderRefund.getRefundNum()), orderInfo.getBuyerId(), true);
        // True on completion; any Exception above rolls back every step because rollbackFor covers
        // Exception.
        return true;
    }


}
