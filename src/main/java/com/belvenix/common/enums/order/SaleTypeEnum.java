/*
 * Defines four sale types keyed "0" to "3", each with a display name; TICKET is labelled "即付即用"
 * rather than by its constant name.
 */
package com.belvenix.common.enums.order;

/**
 * 订单销售类型（order_info.SALE_TYPE）。
 */
public enum SaleTypeEnum {

    /** 正常售卖 */
    TICKET("0", "即付即用"),

    /** 预售 */
    PRESELL("1", "预售"),

    /** 手工票 */
    HANDTICKET("2", "手工票"),

    /** 同步票 */
    SYNCTICKET("3", "同步票");

    private final String key;
    private final String value;

    SaleTypeEnum(String key, String value) {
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
