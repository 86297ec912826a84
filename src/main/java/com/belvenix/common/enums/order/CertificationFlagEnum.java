/*
 * Real-name flag on an order, using the same T and F letters as BooleanEnum: T means verified and
 * F means not verified.
 */
package com.belvenix.common.enums.order;

/**
 * 订单实名认证标志（T/F）。
 */
public enum CertificationFlagEnum {

    /** 已实名 */
    AlreadyReal("T", "已实名"),

    /** 未实名 */
    NoReal("F", "未实名");

    private final String key;
    private final String value;

    CertificationFlagEnum(String key, String value) {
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
