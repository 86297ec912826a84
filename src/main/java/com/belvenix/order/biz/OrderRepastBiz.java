/*
 * Looks up a single catering order record through query-by-example selectOne, either by order
 * number or by order detail number and id together.
 */
package com.belvenix.order.biz;

import com.belvenix.core.biz.BaseBiz;
import com.belvenix.core.exception.BusinessException;
import com.belvenix.order.dao.OrderRepastMapper;
import com.belvenix.order.entity.OrderRepast;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 餐饮订单
 * </p>
 *
 */
@Service
public class OrderRepastBiz extends BaseBiz<OrderRepastMapper, OrderRepast, Long> {

    /**
     * 根据订单号 查询OrderRepast
     *
     * @param orderNo
     * @return
     */
    public OrderRepast getByOrderNo(String orderNo) {
        OrderRepast orderRepast = new OrderRepast();
        orderRepast.setOrderNo(orderNo);
        return selectOne(orderRepast);
    }

    /**
     * 根据订单明细 查询OrderRepast
     *
     * @param orderDetailNo
     * @param orderDetailId
     * @return
     */
    public OrderRepast getByOrderDetail(String orderDetailNo, Long orderDetailId) {
        OrderRepast orderRepast = new OrderRepast();
        orderRepast.setOrderDetailNo(orderDetailNo);
        orderRepast.setOrderDetailId(orderDetailId);
        try{
            // Both the detail number and the id must match. Any exception from selectOne is
            // replaced by a BusinessException with a generic order-error message.
            orderRepast = selectOne(orderRepast);
            return orderRepast;
        }catch (Exception e){
            throw new BusinessException("订单有误！");
        }
    }
}
