/*
 * Abstract handler for route orders. Subclasses implement saveOrder and refundOrder. The one
 * shared step, saveOrderRoute, links a route record to an order detail that has already been
 * saved: it copies the detail id, detail number and main order number, then saves through the
 * injected OrderRouteBiz.
 */
package com.belvenix.order.handler;

import com.belvenix.order.biz.OrderRouteBiz;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRoute;
import com.belvenix.order.entity.PayOrderDO;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 路线订单处理逻辑
 */
public abstract class RouteOrderHandler extends OrderHandler {

    @Autowired
    private OrderRouteBiz orderRouteBiz;
    
    public abstract OrderInfo saveOrder(PreOrderProductDTO preOrder, PreOrderManDTO preOrderMan, PayOrderDO payOrder);

    public abstract Boolean refundOrder(RefundOrderSecondDto refundOrder);
    
    /**
     * Call this only after tempDetail has been persisted, because its id is copied. The method
     * returns whatever OrderRouteBiz.save returns.
     */
    public OrderRoute saveOrderRoute(OrderDetail tempDetail){
    	OrderRoute orderRoute = new OrderRoute();
    	orderRoute.setOrderDetailId(tempDetail.getId());
    	orderRoute.setOrderDetailNo(tempDetail.getOrderDetailNo());
    	orderRoute.setOrderNo(tempDetail.getOrderNo());
        return orderRouteBiz.save(orderRoute);
    }
}
