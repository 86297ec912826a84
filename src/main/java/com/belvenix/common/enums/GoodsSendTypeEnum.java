/*
 * Delivery method codes for ordered goods: key "0" is express delivery and "1" is self pickup,
 * each with its Chinese label as value.
 */
package com.belvenix.common.enums;

/**
 * 商品配送方式（order_goods.SEND_TYPE）。
 */
public enum GoodsSendTypeEnum {

    /** 快递 */
    EXPRESS("0", "快递"),

    /** 自提 */
    SELFPICK("1", "自提");

    private final String key;
    private final String value;

    GoodsSendTypeEnum(String key, String value) {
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
