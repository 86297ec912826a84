/*
 * Rebooking audit states: "0" pending, "1" approved and "2" rejected, each with its Chinese label.
 */
package com.belvenix.common.enums.order;

/**
 * 改签审核状态（order_endorse.AUDIT_STATUS），已审核与 SysParamEnum.AUDIT_STATUS_AUDITED 一致。
 */
public enum AuditEnum {

    /** 待审核 */
    AUDIT_WAIT("0", "待审核"),

    /** 审核通过 */
    AUDIT_SUCCESS("1", "审核通过"),

    /** 审核不通过 */
    AUDIT_FAIL("2", "审核不通过");

    private final String key;
    private final String value;

    AuditEnum(String key, String value) {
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
