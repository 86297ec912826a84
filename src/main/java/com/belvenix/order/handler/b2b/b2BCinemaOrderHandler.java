/*
 * Cinema order handler whose order rows already exist in the incoming payment DTO. Saving only
 * records an operate entry with status "0" and a payment deadline. The cinema save, park refund
 * and link-man update calls pass to the parent handler unchanged.
 */
package com.belvenix.order.handler.b2b;

import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.handler.CinemaOrderHandler;
import com.belvenix.order.service.OrderInfoService;
import com.belvenix.usercenter.biz.TravelDepositDetailBiz;
import com.belvenix.usercenter.biz.TravelInfoBiz;
import com.xiaoleilu.hutool.date.DateField;
import com.xiaoleilu.hutool.date.DateUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class b2BCinemaOrderHandler extends CinemaOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(b2BCinemaOrderHandler.class);

    @Autowired
    private OrderInfoService orderInfoService;

    @Autowired
    private TravelInfoBiz travelInfoBiz;
    @Autowired
    private TravelDepositDetailBiz travelDepositDetailBiz;

    /**
     * With rollbackFor set to Exception, checked exceptions roll back the transaction as well as
     * unchecked ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public PayOrderDTO saveOrder(PayOrderDTO payOrderDTO, PreOrderManDTO preOrderManDTO) {
        // Only the first order info is used; any further orders in the DTO get no operate entry
        // here.
        OrderInfo orderInfo = payOrderDTO.getOrderInfos().get(0);
        // The deadline is the order's creation time plus the "ticketPayOverDue" parameter read as
        // minutes, e.g. 10:00 with 15 gives 10:15; a non-numeric value throws
        // NumberFormatException.
        saveOrderOperate(orderInfo.getOrderNo(), "0", DateUtil.offset(orderInfo.getCreateTime(), DateField.MINUTE, new Integer(sysParamBiz.getParamValue("ticketPayOverDue"))));
        return payOrderDTO;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto) {
        return null;
    }

    @Override
    public void saveCinemaOrder(OrderDetail detail) {
        super.saveCinemaOrder(detail);
    }

    /**
     * Puts the parent's park refund inside a transaction, so its writes commit or roll back
     * together.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean doRefundPark(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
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
