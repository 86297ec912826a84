/*
 * Names the external platforms an order may sync with, keyed by codes of mixed case: "NO_SYNC" and
 * "DX" are upper case, while "pms" and "zyb" are lower case.
 */
package com.belvenix.common.enums.order;

/**
 * 对接的第三方平台（SYNC_PLATFORM）。
 */
public enum SyncPlatformEnum {

    /** 不对接 */
    NO_SYNC("NO_SYNC", "不对接"),

    /** 地心 */
    DX("DX", "地心"),

    /** 酒店 PMS */
    PMS("pms", "PMS"),

    /** 智游宝 */
    ZYB("zyb", "智游宝");

    private final String key;
    private final String value;

    SyncPlatformEnum(String key, String value) {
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
        for (SyncPlatformEnum e : values()) {
            // The comparison is case-sensitive, so "PMS" finds nothing and yields null, while
            // "pms" gives "PMS".
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
