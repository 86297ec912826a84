/*
 * Sync state of an order: "0" is waiting to sync and "1" is synced successfully, each with its
 * Chinese label.
 */
package com.belvenix.common.enums.order;

/**
 * 订单同步状态。
 */
public enum OrderSyncEnum {

    /** 待同步 */
    SYNC_WAIT("0", "待同步"),

    /** 同步成功 */
    SYNC_SUCCESS("1", "同步成功");

    private final String key;
    private final String value;

    OrderSyncEnum(String key, String value) {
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
