/*
 * Route order handler whose saveOrder and refundOrder both return null, so a caller routed here
 * receives no saved OrderInfo and a null refund result.
 */
package com.belvenix.order.handler.cms;

import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.RouteOrderHandler;

import org.springframework.stereotype.Component;

@Component
public class CmsRouteOrderHandler extends RouteOrderHandler {

    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        return null;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }
}
