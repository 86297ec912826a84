/*
 * Staff cinema order handler whose saveOrder, refundOrder and endorseOrder all return null, while
 * saveCinemaOrder, doRefundPark and doUpdateLinkMans hand their arguments to CinemaOrderHandler
 * unchanged.
 */
package com.belvenix.order.handler.staff;

import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.handler.CinemaOrderHandler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class staffCinemaOrderHandler extends CinemaOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(staffCinemaOrderHandler.class);



    @Transactional(rollbackFor = Exception.class)
    @Override
    public PayOrderDTO saveOrder(PayOrderDTO payOrderDTO, PreOrderManDTO preOrderManDTO) {
        // Returns null rather than echoing payOrderDTO as the b2c and machine cinema handlers do,
        // so callers get no result from here.
        return null;
    }



    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }

    @Override
    public void saveCinemaOrder(OrderDetail detail) {
        super.saveCinemaOrder(detail);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean doRefundPark(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
        // The super call runs inside this method's transaction, and rollbackFor covers checked
        // exceptions as well, so any exception it raises rolls back what it wrote.
        return super.doRefundPark(orderRefundDetails, orderRefund, orderInfo);
    }

    @Override
    public void doUpdateLinkMans(OrderRefundDetail orderRefundDetail) {
        super.doUpdateLinkMans(orderRefundDetail);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean endorseOrder(EndorseOrderDTO endorseOrderDTO) {
        return null;
    }


}
