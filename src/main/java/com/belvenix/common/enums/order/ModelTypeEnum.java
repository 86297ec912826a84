/*
 * Ticket printing modes: "1" prints one ticket per person and "2" prints one ticket per order,
 * each with its Chinese label.
 */
package com.belvenix.common.enums.order;

/**
 * 出票方式（order_detail.PRINT_TYPE），与 SysParamEnum.PRINT_TYPE_1/PRINT_TYPE_2 一致。
 */
public enum ModelTypeEnum {

    /** 散票，一人一票 */
    ONE("1", "一人一票"),

    /** 团票，一单一票 */
    MORE("2", "一单一票");

    private final String key;
    private final String value;

    ModelTypeEnum(String key, String value) {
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
