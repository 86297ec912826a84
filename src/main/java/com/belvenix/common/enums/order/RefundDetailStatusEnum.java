/*
 * Pairs each of the three refund-detail status codes, "0", "1" and "2", with a display name that
 * is read through getKey and getValue.
 */
package com.belvenix.common.enums.order;

/**
 * 退款明细状态（order_refund_detail.STATUS）。
 */
public enum RefundDetailStatusEnum {

    /** 待退款 */
    REFUND_INIT("0", "待退款"),

    /** 退款成功 */
    REFUND_SUECCESS("1", "退款成功"),

    /** 第三方退款成功 */
    REFUND_THIRD_SUECCESS("2", "第三方退款成功");

    /**
     * This is the stored code, and it is compared with the detail's status column; there is no
     * lookup from a code back to a constant.
     */
    private final String key;
    private final String value;

    RefundDetailStatusEnum(String key, String value) {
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
