/*
 * Order confirmation states keyed "0" to "3": no confirmation needed, awaiting, confirmed and
 * failed, each with its Chinese label.
 */
package com.belvenix.common.enums.order;

/**
 * 订单确认状态。
 */
public enum ConfirmStatusEnum {

    /** 无需确认 */
    CONFIRM_NO("0", "无需确认"),

    /** 待确认 */
    CONFIRM_WAIT("1", "待确认"),

    /** 确认成功 */
    CONFIRM_SUCCESS("2", "确认成功"),

    /** 确认失败 */
    CONFIRM_FAIL("3", "确认失败");

    private final String key;
    private final String value;

    ConfirmStatusEnum(String key, String value) {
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
