/*
 * Read-only lookup maps built once from the order enums: order status codes and check status codes
 * mapped to their display text, and channel codes split into a business group and a consumer
 * group. Each nested holder fills a LinkedHashMap in a static block and wraps it with
 * Collections.unmodifiableMap. Iteration therefore follows insertion order, and any put or remove
 * throws UnsupportedOperationException. A holder's block runs when that holder class is first
 * used.
 */
package com.belvenix.common.constants;

import com.belvenix.common.enums.WayTypeEnum;
import com.belvenix.common.enums.order.OrderCheckStatusEnum;
import com.belvenix.common.enums.order.OrderStatusEnum;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 订单常量：状态编码到提示文字的映射、渠道分组。
 */
public final class OrderConstants {

    private OrderConstants() {
    }

    /**
     * 订单状态（order_info.ORDER_STATUS）到提示文字。
     */
    public static final class OrderStatus {
        private OrderStatus() {
        }

        public static final Map<String, String> orderStatusMap;

        static {
            // Entries are copied in enum declaration order, so "0" → 待支付 comes first and "9" →
            // 预约订单 last; a repeated key would overwrite the earlier entry.
            Map<String, String> map = new LinkedHashMap<>();
            for (OrderStatusEnum e : OrderStatusEnum.values()) {
                map.put(e.getKey(), e.getValue());
            }
            orderStatusMap = Collections.unmodifiableMap(map);
        }
    }

    /**
     * 核销状态（CHECK_STATUS）到提示文字。
     */
    public static final class CheckStatus {
        private CheckStatus() {
        }

        public static final Map<String, String> checkStatusMap;

        static {
            Map<String, String> map = new LinkedHashMap<>();
            for (OrderCheckStatusEnum e : OrderCheckStatusEnum.values()) {
                map.put(e.getKey(), e.getValue());
            }
            checkStatusMap = Collections.unmodifiableMap(map);
        }
    }

    /**
     * 渠道分组：TOB 为企业/分销渠道，TOC 为个人游客渠道。键为 WAY_TYPE，值为渠道名称。
     */
    public static final class WayType {
        private WayType() {
        }

        public static final Map<String, String> TOB;
        public static final Map<String, String> TOC;

        static {
            // Only B2B ("5" → b2b) and OTA ("8" → ota) go into TOB, and only WEB, WAP and QR ("1",
            // "2", "7") go into TOC. WINDOW, MACHINE, ZYB and ADMIN are in neither map, so looking
            // up their keys returns null from both.
            Map<String, String> tob = new LinkedHashMap<>();
            tob.put(WayTypeEnum.B2B.getKey(), WayTypeEnum.B2B.getValue());
            tob.put(WayTypeEnum.OTA.getKey(), WayTypeEnum.OTA.getValue());
            TOB = Collections.unmodifiableMap(tob);

            Map<String, String> toc = new LinkedHashMap<>();
            toc.put(WayTypeEnum.WEB.getKey(), WayTypeEnum.WEB.getValue());
            toc.put(WayTypeEnum.WAP.getKey(), WayTypeEnum.WAP.getValue());
            toc.put(WayTypeEnum.QR.getKey(), WayTypeEnum.QR.getValue());
            TOC = Collections.unmodifiableMap(toc);
        }
    }
}
