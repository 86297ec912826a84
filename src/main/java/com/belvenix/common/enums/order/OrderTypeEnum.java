/*
 * Order business types; the only constant, park, covers scenic-area admission tickets.
 */
package com.belvenix.common.enums.order;

/**
 * 订单业务类型，与 ProductEnum.Primary 的值一致。
 */
public enum OrderTypeEnum {

    /** 景区门票 */
    ORDER_TYPE_PARK("park", "景区门票");

    private final String key;
    private final String value;

    OrderTypeEnum(String key, String value) {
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
