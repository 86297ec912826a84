/*
 * Stand-in for the offline (线下) order system, served under the lockOfflineUrl setting. It holds the
 * orders of this program under their external order number; the receiver (RECVER) of an order is
 * its contact name. get_orderStatus answers an order's receiver; set_orderLocked locks an order for
 * its receiver once and keeps the locks in memory.
 */
package com.belvenix.offline;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.belvenix.order.biz.OrderInfoBiz;
import com.belvenix.order.entity.OrderInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OfflineOrderStub {

    @Autowired
    private OrderInfoBiz orderInfoBiz;

    /** 已锁定的外部单号 */
    private final Set<String> locked = ConcurrentHashMap.newKeySet();

    @GetMapping("/offline/get_orderStatus")
    public Map<String, Object> orderStatus(@RequestParam String orderNo) {
        OrderInfo order = orderInfoBiz.getByExternalOrderNo(orderNo);
        if (order == null) {
            return Map.of("success", false, "data", "线下订单" + orderNo + "不存在");
        }
        return Map.of("success", true, "data", List.of(Map.of("RECVER", String.valueOf(order.getLinkName()))));
    }

    @GetMapping("/offline/set_orderLocked")
    public Map<String, Object> lock(@RequestParam String orderNo, @RequestParam String recver) {
        OrderInfo order = orderInfoBiz.getByExternalOrderNo(orderNo);
        if (order == null || !Objects.equals(String.valueOf(order.getLinkName()), recver)) {
            return Map.of("success", false, "data", "线下订单" + orderNo + "不存在或接收人不符");
        }
        if (!locked.add(orderNo)) {
            return Map.of("success", false, "data", "线下订单" + orderNo + "已锁定");
        }
        return Map.of("success", true, "data", "线下订单" + orderNo + "已锁定给" + recver);
    }
}
