/*
 * Holds one payment method, code "104", kept apart from PayTypeEnum; CorePayTypeViewEnum reads its
 * key and name to build its own first entry.
 */
package com.belvenix.common.enums.pay;

/**
 * 核心系统支付方式；智游宝支付编码 104 不在 PayTypeEnum 中。
 */
public enum CorePayTypeEnum {

    /** 智游宝支付 */
    ZHIYOUBAO("104", "智游宝支付");

    private final String key;
    private final String value;

    CorePayTypeEnum(String key, String value) {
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
