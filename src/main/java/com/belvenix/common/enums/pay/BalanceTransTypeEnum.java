/*
 * Defines three settlement task trade types, each with a display name: check-in settlement "1",
 * refund settlement "2", and settlement after refund approval "3".
 */
package com.belvenix.common.enums.pay;

/**
 * 结算任务交易类型。
 */
public enum BalanceTransTypeEnum {

    /** 检票结算 */
    CHECK("1", "检票结算"),

    /** 退款结算 */
    RETURN_MONEY("2", "退款结算"),

    /** 退款审核后结算 */
    RETURN_MONEY_AUTH("3", "退款审核结算");

    private final String key;
    private final String value;

    BalanceTransTypeEnum(String key, String value) {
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
