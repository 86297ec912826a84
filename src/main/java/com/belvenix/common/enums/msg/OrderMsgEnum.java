/*
 * Business message types for orders; the single constant uses "buy" as both key and value.
 */
package com.belvenix.common.enums.msg;

/**
 * 订单业务消息类型。
 */
public enum OrderMsgEnum {

    /** 购票 */
    BNS_TYPE_BUY("buy", "buy");

    private final String key;
    private final String value;

    OrderMsgEnum(String key, String value) {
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
