/*
 * Turns a mall delivery choice into the code stored for the goods line: getValue("0") gives "1"
 * for express, and getValue("1") gives "2" for pickup.
 */
package com.belvenix.common.enums.order;

/**
 * 商城下单时的配送方式参数；编码原样落库为 ORDER_GOODS.SEND_TYPE（GoodsSendTypeEnum 编码）。
 */
public enum SendTypeEnum {

    /** 快递 */
    EXPRESS("0", "1"),

    /** 自提 */
    DELIVER("1", "2");

    private final String key;
    private final String value;

    SendTypeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按编码取名称，编码为空或无匹配时返回 null。
     */
    public static String getValue(String key) {
        for (SendTypeEnum e : values()) {
            // e.key is the constant's own non-null code, so a null argument matches nothing
            // instead of throwing.
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
