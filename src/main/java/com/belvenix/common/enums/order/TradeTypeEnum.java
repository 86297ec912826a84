/*
 * Holds one trade type, SELL, whose code "1" and name are read with getKey and getValue; no lookup
 * by code exists.
 */
package com.belvenix.common.enums.order;

/**
 * 交易类型，售票与 SysParamEnum.TRADE_TYPE2_1 一致。
 */
public enum TradeTypeEnum {

    /** 售票 */
    SELL("1", "售票");

    private final String key;
    private final String value;

    TradeTypeEnum(String key, String value) {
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
