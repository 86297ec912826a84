/*
 * Persists window cinema orders as ticket trade detail rows. saveOrder reads the first OrderInfo
 * in the PayOrderDTO and pairs it with each OrderDetail and the buyer DTO. For each pair,
 * PwOrderFactory builds a TktTradeDtl, and all rows are saved in one transaction, so a failure on
 * any row rolls back the rows saved before it. saveCinemaOrder, doRefundPark and doUpdateLinkMans
 * hand their arguments straight to CinemaOrderHandler.
 */
package com.belvenix.order.handler.window;

import com.belvenix.core.entity.Entity;
import com.belvenix.order.biz.TktOrderLogBiz;
import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.CinemaOrderHandler;
import com.belvenix.pwb.biz.TktTradeDtlBiz;
import com.belvenix.pwb.entity.TktTradeDtl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class windowCinemaOrderHandler extends CinemaOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(windowCinemaOrderHandler.class);

    @Autowired
    private PwOrderFactory pwOrderFactory;

    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;

    @Autowired
    private TktOrderLogBiz tktOrderLogBiz;

    @Autowired
    private TktTradeDtlBiz tktTradeDtlBiz;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public PayOrderDTO saveOrder(PayOrderDTO payOrderDTO, PreOrderManDTO preOrderManDTO) {
        // Only the first OrderInfo is used, so every detail is linked to it; an empty order-info
        // list throws IndexOutOfBoundsException before anything is saved.
        OrderInfo orderInfo = payOrderDTO.getOrderInfos().get(0);
        List<OrderDetail> orderDetails = payOrderDTO.getOrderDetails();
        // With two details, two TktTradeDtl rows are saved; with none, nothing is saved and the
        // DTO comes back as it was passed in.
        for (OrderDetail orderDetail : orderDetails) {
            TktTradeDtl tktTradeDtl = pwOrderFactory.getCinemaTktTradeDtl(orderInfo, orderDetail, preOrderManDTO);
            tktTradeDtlBiz.save(tktTradeDtl);
        }
        // Returns the same DTO object it was given, not a new one.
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

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean doRefundPark(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {
        return super.doRefundPark(orderRefundDetails, orderRefund, orderInfo);
    }

    @Override
    public void doUpdateLinkMans(OrderRefundDetail orderRefundDetail) {
        super.doUpdateLinkMans(orderRefundDetail);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean endorseOrder(EndorseOrderDTO endorseOrderDTO) {
        return null;
    }

}
