/*
 * Funds account operations: "1" is consumption and "2" is an order refund, each paired with its
 * Chinese label.
 */
package com.belvenix.common.enums.capital;

/**
 * 资金账户操作类型。
 */
public enum CapitalOperateEnum {

    /** 消费 */
    OP_TYPE_XIAOFEI("1", "消费"),

    /** 退单 */
    OP_TYPE_TUIDAN("2", "退单");

    private final String key;
    private final String value;

    CapitalOperateEnum(String key, String value) {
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
