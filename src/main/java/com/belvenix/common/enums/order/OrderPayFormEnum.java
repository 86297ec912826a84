/*
 * Payment form of an order: "0" nothing to pay, "1" paid in advance and "2" paid on arrival, each
 * with its Chinese label.
 */
package com.belvenix.common.enums.order;

/**
 * 订单付款方式（order_info.PAY_FORM）。
 */
public enum OrderPayFormEnum {

    /** 无需付款 */
    CARRIAGE_NOTPAY("0", "无需付款"),

    /** 预付 */
    CARRIAGE_PREPAID("1", "预付"),

    /** 到付 */
    CARRIAGE_FORWARD("2", "到付");

    private final String key;
    private final String value;

    OrderPayFormEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
