/*
 * Rebooking states: "0" pending, "1" succeeded and "2" failed. The codes run parallel to
 * AuditEnum, whose column is in the same order_endorse table.
 */
package com.belvenix.common.enums.order;

/**
 * 改签状态（order_endorse.ENDORSE_STATUS）。
 */
public enum EndorseEnum {

    /** 待改签 */
    ENDORSE_WAIT("0", "待改签"),

    /** 改签成功 */
    ENDORSE_SUCCESS("1", "改签成功"),

    /** 改签失败 */
    ENDORSE_FAIL("2", "改签失败");

    private final String key;
    private final String value;

    EndorseEnum(String key, String value) {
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
