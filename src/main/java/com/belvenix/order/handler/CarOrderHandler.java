/*
 * Abstract base for car-rental order handling: subclasses supply saving and refunding, and reuse
 * these helpers. saveOrderCar only builds an OrderCar linked to a sub-order by id, sub-order
 * number and main-order number, and leaves persisting it to the caller. saveOrderCarModel saves
 * one model row per unit ordered. doRefundCar runs in one transaction: for each refund detail it
 * marks success, reduces the sub-order's paid amount and gives back stock, then moves the refund
 * to ticket-refunded / money-waiting, runs the post-refund hook, deletes the sync record and logs.
 */
package com.belvenix.order.handler;

import com.belvenix.common.enums.order.RefundDetailStatusEnum;
import com.belvenix.common.enums.order.RefundStatusEnum;
import com.belvenix.common.enums.product.ProductEnum;
import com.belvenix.common.enums.sysparam.SysParamEnum;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderCar;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderDetailModel;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.product.car.entity.CarInfo;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public abstract class CarOrderHandler extends OrderHandler {

    //子单处理
    public abstract OrderInfo saveOrder(PreOrderProductDTO preOrderProduct, PreOrderManDTO preOrderMan, PayOrderDO payOrderDO);

    //退单处理
    public abstract Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto);

    /**
     * 构建订单车辆数据（不持久化）
     */
    public OrderCar saveOrderCar(OrderDetail detail) {
        OrderCar orderCar = new OrderCar();
        orderCar.setOrderDetailId(detail.getId());
        orderCar.setOrderDetailNo(detail.getOrderDetailNo());
        orderCar.setOrderNo(detail.getOrderNo());
        return orderCar;
    }



    /**
     * 保存订单车辆型号数据
     */
    public void saveOrderCarModel(CarInfo carInfo, OrderDetail tempDetail) {
        // One OrderDetailModel row is saved per unit, so an amount of 3 saves three rows and an
        // amount of 0 saves none; each row carries the car's model name, model code and price,
        // with the flag set to BASE_STATUS_FALSE.
        for (int index = 0; index < tempDetail.getAmount(); index++) {
            //每个数量创建一条车辆型号信息
            orderDetailModelBiz.save(new OrderDetailModel(tempDetail.getOrderNo(), tempDetail.getId(),
                    tempDetail.getOrderDetailNo(), carInfo.getModelName(), carInfo.getModelCode(),
                    ProductEnum.Primary.COMPANY.getValue(), carInfo.getPrice(), null, null, null, null,
                    null, SysParamEnum.BASE_STATUS_FALSE.getKey(),null));
        }
    }

    /**
     * 车票退款操作
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean doRefundCar(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
        orderRefundDetails.forEach(orderRefundDetail -> {
            // The status is only set on the object here; the same list is handed to
            // updateOrderRefund after the loop.
            orderRefundDetail.setStatus(RefundDetailStatusEnum.REFUND_SUECCESS.getKey());

            //查询退款对应的子订单
            OrderDetail orderDetail = orderDetailBiz.getbyOrderDetailNo(orderRefundDetail.getOrderDetailNo());
            //修改子订单对应商品支付金额
            orderRefundBiz.changeAmountByRefund(orderDetail,orderRefundDetail.getRefundNum());
            // The sub-order is saved after changeAmountByRefund has been given it. Stock then
            // receives the negated count (refundNum 2 passes -2) over the sub-order's start date
            // to end date.
            orderDetailBiz.update(orderDetail);
            //修改库存
            productDailyStockBiz.updateRatecodeStock(0L - orderRefundDetail.getRefundNum(), orderDetail.getRateCode(),
                    orderDetail.getStartDate(), orderDetail.getEndDate(), null);
        });

        //更新退款单状态
        orderRefundBiz.updateOrderRefund(orderRefund, RefundStatusEnum.REFUND_TICKET_SUCCESS.getKey(),
                RefundStatusEnum.REFUND_MONEY_WAIT.getKey(), orderRefundDetails);


        // These run only after the refund status update: first the post-refund hook, then deletion
        // of the sync record by main-order number.
        orderRefundBiz.doSomethingAfterRefunded(orderInfo);
        orderRefundBiz.delOrderSync(orderInfo.getOrderNo());
        //订单日志
        orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo, null,
                String.format("主单号:%s,退单号：%s,退单数量:%d", orderInfo.getOrderNo(), orderRefund.getRefundNo(),
                        orderRefund.getRefundNum()), orderInfo.getBuyerId(), true);
        // Returns true on every path that finishes; any Exception from the calls above rolls back
        // the whole transaction because rollbackFor covers Exception.
        return true;
    }
}
