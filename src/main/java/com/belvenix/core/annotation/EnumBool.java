/*
 * Single-letter T/F flags, such as the deleted value BaseBiz writes.
 */
package com.belvenix.core.annotation;

/**
 * 是否标志：T 是，F 否
 */
public enum EnumBool {
    TRUE("T"), FALSE("F");

    public final String value;

    EnumBool(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
