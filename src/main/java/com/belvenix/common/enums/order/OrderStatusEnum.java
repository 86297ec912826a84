/*
 * Order status codes with labels and a lookup from code to label. OrderConstants.OrderStatus
 * builds its map from these constants in declaration order.
 */
package com.belvenix.common.enums.order;

/**
 * 订单状态（order_info.ORDER_STATUS）。
 * 0 待支付、3 已关闭（取消/支付过期）、5 成功、6 完结、7 已退款、8 锁定、9 预约。
 */
public enum OrderStatusEnum {

    /** 待支付 */
    INIT("0", "待支付"),

    /** 已关闭（取消或支付过期） */
    ORDER_PAY_OVER("3", "已关闭"),

    /** 成功订单 */
    ORDER_SUCCESS("5", "成功订单"),

    /** 完结订单 */
    ORDER_FINSHED("6", "完结订单"),

    /** 已全部退款 */
    ORDER_REFUNDED("7", "已退款"),

    /** 锁定 */
    ORDER_LOCK("8", "订单已锁定"),

    /** 预约 */
    YU_YUE("9", "预约订单");

    private final String key;
    private final String value;

    OrderStatusEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按编码取名称，编码为空或无匹配时返回 null。
     */
    public static String getValue(String key) {
        // The codes are not contiguous, so unused codes such as "1", "2" or "4" fall through to
        // null just as a null key does; "7" gives 已退款.
        for (OrderStatusEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
