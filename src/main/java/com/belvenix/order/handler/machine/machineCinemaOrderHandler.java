/*
 * Persists cinema trade details for an order. saveOrder takes the first order header and writes
 * one TktTradeDtl per order detail; PwOrderFactory builds each row from the header, the detail and
 * the whole preOrderManDTO, and TktTradeDtlBiz saves it. Cinema save, park refund and link-man
 * updates pass to CinemaOrderHandler, while refundOrder and endorseOrder return null.
 */
package com.belvenix.order.handler.machine;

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
public class machineCinemaOrderHandler extends CinemaOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(machineCinemaOrderHandler.class);


    @Autowired
    private PwOrderFactory pwOrderFactory;
    @Autowired
    private TktTradeDtlBiz tktTradeDtlBiz;



    @Transactional(rollbackFor = Exception.class)
    @Override
    public PayOrderDTO saveOrder(PayOrderDTO payOrderDTO, PreOrderManDTO preOrderManDTO) {
       // Only the first header is used, so every trade detail is tied to it.
       OrderInfo orderInfo =payOrderDTO.getOrderInfos().get(0);
       List<OrderDetail> orderDetails=payOrderDTO.getOrderDetails();
        for (OrderDetail orderDetail : orderDetails) {
                // One row is written per detail whatever its amount, and the factory gets the full
                // buyer DTO rather than a single real-name entry. Under rollbackFor, a failure on
                // any detail undoes the rows already saved in this call.
                TktTradeDtl tktTradeDtl = pwOrderFactory.getCinemaTktTradeDtl(orderInfo,orderDetail,preOrderManDTO);
                tktTradeDtlBiz.save(tktTradeDtl);
        }
        // Returns the DTO it was given, unchanged by this method.
        return payOrderDTO;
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
