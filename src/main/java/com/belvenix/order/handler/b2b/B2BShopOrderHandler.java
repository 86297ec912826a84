/*
 * Registers a B2B shop handler as a Spring component; both overrides return null, so saving
 * creates no order and a refund gives no result.
 */
package com.belvenix.order.handler.b2b;

import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.PreOrderProductDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.handler.ShopOrderHandler;

import org.springframework.stereotype.Component;

@Component
public class B2BShopOrderHandler extends ShopOrderHandler {
    @Override
    public OrderInfo saveOrder(PreOrderProductDTO preOrderProductDTO, PreOrderManDTO preOrderManDTO,
        PayOrderDO payOrderDO ) {
        return null;
    }

    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }
}
