/*
 * Defines two transaction record types, payment "1" and refund "2", each with a display name read
 * through getKey and getValue.
 */
package com.belvenix.common.enums.pay;

/**
 * 交易流水类型（trans_info.TRANS_TYPE，SQL 中 TRANS_TYPE = '1' 为支付）。
 */
public enum TransTypeEnum {

    /** 支付 */
    PAY("1", "支付"),

    /** 退款 */
    REFUND("2", "退款");

    private final String key;
    private final String value;

    TransTypeEnum(String key, String value) {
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
