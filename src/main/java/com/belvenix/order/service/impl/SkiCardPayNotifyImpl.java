/*
 * Credits a ski card once its recharge payment has been confirmed. getName returns the recharge
 * business-type key. payNotice reads the card number, user type, user id and amount from the pay
 * order's JSON order info, takes the pay type from the pay order itself, and passes them all to
 * SkiCardService.doRecharge. The result is logged either way.
 */
package com.belvenix.order.service.impl;

import com.belvenix.common.enums.pay.PayBussinessTypeEnum;
import com.belvenix.order.entity.PayOrderDO;
import com.belvenix.order.service.PayNotifyService;
import com.belvenix.ski.SkiCardService;
import com.xiaoleilu.hutool.json.JSONObject;
import com.xiaoleilu.hutool.json.JSONUtil;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SkiCardPayNotifyImpl implements PayNotifyService {
    private static final Logger log = LoggerFactory.getLogger(SkiCardPayNotifyImpl.class);
    @Autowired
    private SkiCardService skiCardService;

    @Override
    public String getName() {
        return PayBussinessTypeEnum.SKYCARD_RECHARGE.getKey();
    }

    @Override
    public void payNotice(PayOrderDO payOrderDO) {
        // The recharge parameters come from the order's JSON info rather than from typed fields on
        // PayOrderDO. A key missing from that JSON is handed to doRecharge as null, with no check
        // in this method.
        String jsonStr = payOrderDO.getOrderInfoJson();
        JSONObject jsonObject = JSONUtil.parseObj(jsonStr);
        String cardSnr = jsonObject.getStr("cardSnr");
        // The pay type is the only value taken from the PayOrderDO columns and not from the JSON.
        String payType = payOrderDO.getPayType();
        String userType = jsonObject.getStr("userType");
        Long operateId = jsonObject.getLong("userId");
        BigDecimal paySum = jsonObject.getBigDecimal("paySum");
        // Any recharge failure is logged and rethrown, so payNotice only returns normally once
        // the card was credited.
        try {
            skiCardService.doRecharge(cardSnr, payType, userType, operateId,paySum);
            log.info("{}滑雪卡充值成功:{}",cardSnr,paySum);
        } catch (Exception e) {
            log.error("{}滑雪卡充值失败:{}",cardSnr,e.getMessage());
            // Wrapping the exception lets checked exceptions from doRecharge leave this method,
            // which declares none. The original exception stays attached as the cause.
            throw new RuntimeException(e);
        }
    }
}
