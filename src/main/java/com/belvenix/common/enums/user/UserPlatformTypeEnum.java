/*
 * Platform-type codes for payment-center users: getKey gives the one-letter code "C" or "B", and
 * getValue gives its readable label.
 */
package com.belvenix.common.enums.user;

/**
 * 支付中心的用户平台类型。
 */
public enum UserPlatformTypeEnum {

    /** C 端用户 */
    CUSTOMER("C", "C端用户"),

    /** B 端用户 */
    BUSINESS("B", "B端用户");

    private final String key;
    private final String value;

    UserPlatformTypeEnum(String key, String value) {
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
