/*
 * Kinds of funds account keyed "1" to "3": reserve funds, credit limit and points, each with its
 * Chinese label.
 */
package com.belvenix.common.enums.capital;

/**
 * 资金账户类型。
 */
public enum CapitalTypeEnum {

    /** 备用金 */
    CAPITAL("1", "备用金"),

    /** 信用额度 */
    CREDIT("2", "信用额度"),

    /** 积分 */
    POINT("3", "积分");

    private final String key;
    private final String value;

    CapitalTypeEnum(String key, String value) {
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
