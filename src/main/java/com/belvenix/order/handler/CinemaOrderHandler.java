/*
 * Abstract base for cinema order handling: subclasses define saving, refunding and changing
 * (endorsing) an order. saveCinemaOrder and doUpdateLinkMans have empty bodies here, so calling
 * them does nothing unless a subclass overrides them. doRefundPark only writes an operation log
 * for the refund and returns true; it changes no amounts, no stock and no refund status.
 */
package com.belvenix.order.handler;

import com.belvenix.order.biz.OrderTicketBiz;
import com.belvenix.order.dto.EndorseOrderDTO;
import com.belvenix.order.dto.PayOrderDTO;
import com.belvenix.order.dto.PreOrderManDTO;
import com.belvenix.order.dto.RefundOrderSecondDto;
import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.product.ticket.biz.ParkTicketBiz;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public abstract class CinemaOrderHandler extends OrderHandler {

    @Autowired
    private OrderTicketBiz orderTicketBiz;
    @Autowired
    private ParkTicketBiz parkTicketBiz;

    //子单处理
    public abstract PayOrderDTO saveOrder(PayOrderDTO buyOrderDTO, PreOrderManDTO preOrderMan);

    //退单处理
    public abstract Boolean refundOrder(RefundOrderSecondDto refundOrderSecondDto);

    //改签
    public abstract Boolean endorseOrder(EndorseOrderDTO endorseOrderDto);

    /**
     * 保存订单影院电影数据
     */
    public void saveCinemaOrder(OrderDetail detail) {

    }


    /**
     * 景区退款操作，这里只记录退单日志
     */
    @Transactional(rollbackFor = Exception.class)
    public Boolean doRefundPark(List<OrderRefundDetail> orderRefundDetails, OrderRefund orderRefund, OrderInfo orderInfo) {

        // The log detail uses the same main-order number, refund number and refund count format as
        // the other handlers' refunds, and the buyer id goes with it.
        orderOptLogBiz.saveOrderOptLogNew("退单成功,待退款。", orderInfo, null,
                String.format("主单号:%s,退单号：%s,退单数量:%d", orderInfo.getOrderNo(), orderRefund.getRefundNo(),
                        orderRefund.getRefundNum()), orderInfo.getBuyerId(), true);
        return true;
    }

    /**
     * 电影退款成功后更新相关
     */
    public void doUpdateLinkMans(OrderRefundDetail orderRefundDetail) {

    }


}
