/*
 * Abstract base for restaurant orders; subclasses define saving and refunding. saveOrderRepast
 * builds an OrderRepast linked to a sub-order by id, sub-order number and main-order number, and
 * returns the result of OrderRepastBiz.save.
 */
package com.belvenix.order.handler;

import com.belvenix.order.biz.OrderRepastBiz;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRepast;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.product.repast.biz.EateryRepastBiz;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class EateryOrderHandler extends OrderHandler {

    @Autowired
    private OrderRepastBiz orderRepastBiz;

    /**
     * Protected so that subclasses can use the restaurant product biz.
     */
    @Autowired
    protected EateryRepastBiz eateryRepastBiz;
    //子单处理
    public abstract OrderInfo saveOrder(PreOrderProductDTO preOrderProduct, PreOrderManDTO preOrderMan, PayOrderDO payOrderDO);

    //退单处理
    public abstract Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto);

    /**
     * 保存订单餐饮数据
     */
    public OrderRepast saveOrderRepast(OrderDetail detail) {
        OrderRepast orderRepast = new OrderRepast();
        orderRepast.setOrderDetailId(detail.getId());
        orderRepast.setOrderDetailNo(detail.getOrderDetailNo());
        orderRepast.setOrderNo(detail.getOrderNo());
        // Unlike saveOrderCar, this record is saved here, and the saved result is returned.
        return orderRepastBiz.save(orderRepast);
    }

}
