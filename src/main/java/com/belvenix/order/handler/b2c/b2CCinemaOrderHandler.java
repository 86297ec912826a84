/*
 * Persists cinema barcodes for an order. saveOrder takes the first order header and, for each
 * order detail, builds one barcode per unit through PwOrderFactory, pairs that unit with a
 * real-name entry, and saves it through TktTradeBarcodeBiz. saveCinemaOrder, doRefundPark and
 * doUpdateLinkMans pass their arguments straight to CinemaOrderHandler, while refundOrder and
 * endorseOrder return null.
 */
package com.belvenix.order.handler.b2c;

import com.belvenix.order.biz.TktTradeBarcodeBiz;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.RealNameDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.order.factory.PwOrderFactory;
import com.belvenix.order.handler.CinemaOrderHandler;
import com.belvenix.pwb.entity.TktTradeBarcode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class b2CCinemaOrderHandler extends CinemaOrderHandler {

    private static final Logger log = LoggerFactory.getLogger(b2CCinemaOrderHandler.class);


    @Autowired
    private PwOrderFactory pwOrderFactory;
    @Autowired
    private TktTradeBarcodeBiz tktTradeBarcodeBiz;



    @Transactional(rollbackFor = Exception.class)
    @Override
    public PayOrderDTO saveOrder(PayOrderDTO payOrderDTO, PreOrderManDTO preOrderManDTO) {
       // Only the first order header is read, so every barcode written below is tied to it.
       OrderInfo orderInfo =payOrderDTO.getOrderInfos().get(0);
       List<OrderDetail> orderDetails=payOrderDTO.getOrderDetails();
        for (OrderDetail orderDetail : orderDetails) {
            for(int i=0;i<orderDetail.getAmount();i++){
                // The real-name list for the detail's rate code must hold at least amount entries:
                // with amount 2 for rate code R, entries 0 and 1 of R's list are used. A missing
                // key or a short list throws, and because of rollbackFor the whole call rolls
                // back, including barcodes already saved in it.
                RealNameDTO realNameDTO= preOrderManDTO.getRealNameMap().get(orderDetail.getRateCode()).get(i);
                // The third factory argument is always null here.
                TktTradeBarcode tktTradeBarcode = pwOrderFactory.getCinemaTktTradeBarcode(orderInfo,orderDetail,null,realNameDTO);
                tktTradeBarcodeBiz.save(tktTradeBarcode);
            }
        }
        // Hands back the same DTO it received.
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
