/*
 * Declares third-party hotel order operations: stock check, refund, link-info update, money-only
 * refund and order sync.
 */
package com.belvenix.order.service;

import com.belvenix.order.entity.OrderDetail;
import com.belvenix.order.entity.OrderInfo;
import com.belvenix.order.entity.OrderRefund;
import com.belvenix.order.entity.OrderRefundDetail;
import com.belvenix.product.hotel.entity.HotelInfo;

import java.util.List;

public interface ThirdPartyOrderService {

    void doHotelThirdStockCheck(OrderDetail orderDetail, String channel);

    /**
     * Both refund methods report their outcome as a boolean; the money-only form also takes a
     * hotel id.
     */
    boolean doHotelThirdOrderRefund(OrderInfo orderInfo, OrderRefund orderRefund, List<OrderRefundDetail> orderRefundDetails);

    void doUpdateHotelLinkInfo(OrderInfo orderInfo, HotelInfo hotelInfo);

    /**
     * Like doHotelThirdOrderRefund but with an extra hotelId argument.
     */
    boolean doHotelThirdOrderRefundMoneyOnly(OrderInfo orderInfo, Long hotelId, OrderRefund orderRefund, List<OrderRefundDetail> orderRefundDetails);

    /**
     * Takes the order plus a separate sync record id.
     */
    void doSyncOrder(OrderInfo orderInfo, Long orderSyncId);

}
