/*
 * Stand-in for the QR-code check page (二维码检票) that the park-entry SMS links to, served at the
 * qrcodeCheckUrl setting. The code is the order number encrypted by SymmetricEncryptionUtil; it
 * answers the order's number and check status, or success false for a code that names no order.
 */
package com.belvenix.gate.api;

import java.util.Map;

import com.belvenix.common.util.SymmetricEncryptionUtil;
import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.entity.OrderInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class QrcodeCheckStub {

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    @GetMapping("/qrcode/check")
    public Map<String, Object> check(@RequestParam String code) {
        OrderInfo order = orderInfoBiz.getByOrderNo(SymmetricEncryptionUtil.decrypt(code));
        if (order == null) {
            return Map.of("success", false, "message", "二维码无效");
        }
        return Map.of("success", true, "orderNo", order.getOrderNo(), "checkStatus", String.valueOf(order.getCheckStatus()));
    }
}
