/*
 * Ticket order handler whose saveOrder and refundOrder both return null, so a caller routed here
 * receives no saved OrderInfo and a null refund result, whatever the input.
 */
package com.belvenix.order.handler.cms;

import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.TicketOrderHandler;

import org.springframework.stereotype.Component;

/**
 * 门票订单标准技术方案
 */
@Component
public class CmsTicketOrderHandler extends TicketOrderHandler {

    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO, PayOrderDO payOrderDO) {
        return null;
    }


    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }
}
