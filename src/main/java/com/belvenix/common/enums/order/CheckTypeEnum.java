/*
 * How a real-name visitor was checked off: "0" not yet, "1" by ticket printing and "2" by gate
 * check, each with its Chinese label.
 */
package com.belvenix.common.enums.order;

/**
 * 实名制人员核销方式（order_detail_model.CHECK_TYPE），与订单核销状态同为 0 起始的数字编码。
 */
public enum CheckTypeEnum {

    /** 未核销 */
    NO_CANCEL("0", "未核销"),

    /** 出票核销 */
    ISSUE_CANCEL("1", "出票核销"),

    /** 检票核销 */
    check_CANCEL("2", "检票核销");

    private final String key;
    private final String value;

    CheckTypeEnum(String key, String value) {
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
