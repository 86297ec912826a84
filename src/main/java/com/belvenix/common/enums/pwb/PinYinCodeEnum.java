/*
 * Holds one ticket type constant whose key and value are the same Chinese text, so getKey and
 * getValue return identical strings.
 */
package com.belvenix.common.enums.pwb;

/**
 * 票型拼音码。
 */
public enum PinYinCodeEnum {

    /** 外宾票 */
    WAIBIN("外宾票", "外宾票");

    private final String key;
    private final String value;

    PinYinCodeEnum(String key, String value) {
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
