/*
 * Defines two check states whose codes skip "1": unchecked is "0" and checked is "2", so a test
 * for "1" matches neither.
 */
package com.belvenix.common.enums.pwb;

/**
 * 检票状态；已检与订单核销状态“已核销”（2）一致。
 */
public enum CheckStatusEnum {

    /** 未检 */
    CHECK_STATUS_NO("0", "未检"),

    /** 已检 */
    CHECK_STATUS_YES("2", "已检");

    private final String key;
    private final String value;

    CheckStatusEnum(String key, String value) {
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
