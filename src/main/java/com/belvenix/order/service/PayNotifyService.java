/*
 * Names a payment-notice handler and passes it a PayOrderDO.
 */
package com.belvenix.order.service;

import com.belvenix.order.entity.PayOrderDO;

public interface PayNotifyService {

    String getName();

    void payNotice(PayOrderDO payOrderDO);
}
