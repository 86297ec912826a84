/*
 * Kind of sync record, order placement or refund, each with its Chinese label. Key "1" also
 * appears in OrderSyncEnum, so a bare code does not tell the two enums apart.
 */
package com.belvenix.common.enums.order;

/**
 * 订单同步类型（order_sync.SYNC_TYPE），1 下单、2 退单。
 */
public enum OrderSyncTypeEnum {

    /** 下单同步 */
    SYNC_ORDER("1", "下单同步"),

    /** 退单同步 */
    SYNC_REFUND("2", "退单同步");

    private final String key;
    private final String value;

    OrderSyncTypeEnum(String key, String value) {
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
