/*
 * Sources an order was placed from, keyed by short text codes (window, machine, lotsC, lotsB, esb)
 * rather than digits, each with its Chinese label.
 */
package com.belvenix.common.enums.order;

/**
 * 下单来源标志。
 */
public enum OrderFlagEnum {

    /** 窗口 */
    WINDOW("window", "窗口"),

    /** 自助机 */
    MACHINE("machine", "自助机"),

    /** 散客网购 */
    LOTS_C("lotsC", "散客网购"),

    /** 旅行社网购 */
    LOTS_B("lotsB", "团体网购"),

    /** ESB 接口 */
    ESB("esb", "ESB");

    private final String key;
    private final String value;

    OrderFlagEnum(String key, String value) {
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
