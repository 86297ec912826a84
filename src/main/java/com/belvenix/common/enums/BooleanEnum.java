/*
 * Yes/no flag whose key is the single letter stored in the database, T or F, and whose value is
 * the display text.
 */
package com.belvenix.common.enums;

/**
 * 是/否标志，库中存 T/F。
 */
public enum BooleanEnum {

    /** 是 */
    TRUE("T", "是"),

    /** 否 */
    FALSE("F", "否");

    private final String key;
    private final String value;

    BooleanEnum(String key, String value) {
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
