/*
 * Stand-in for the pay centre's transaction-number service (billing), served at the getTransNoUrl
 * setting. The pay centre takes no money, so no order has a paid transaction: every request for an
 * order's transaction number is answered status 404 with no data.
 */
package com.belvenix.pay.api;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TransNoStub {

    @PostMapping("/trans/no")
    public Map<String, Object> transNo(@RequestParam String orderId, @RequestParam(required = false) String gateway) {
        return Map.of("status", 404, "message", "订单" + orderId + "未支付，没有" + gateway + "交易号");
    }
}
