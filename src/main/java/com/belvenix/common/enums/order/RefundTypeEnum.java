/*
 * Maps the two chargeback modes, by quantity ("0") or by named person ("1"), to their display
 * names.
 */
package com.belvenix.common.enums.order;

/**
 * 退单方式（order_refund.CHARGEBACK_TYPE）。
 */
public enum RefundTypeEnum {

    /** 按数量退 */
    REFUND_TYPE_0("0", "按数量退"),

    /** 按实名人员退 */
    REFUND_TYPE_1("1", "按人员退");

    /**
     * This is the stored code for the mode column.
     */
    private final String key;
    private final String value;

    RefundTypeEnum(String key, String value) {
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
