/*
 * Holds a single constant whose code is exposed as a public final field instead of through a
 * getter.
 */
package com.belvenix.common.enums.product;

/**
 * 检票校验结果的可用标志，0 为正常可用。
 */
public enum CheckUseFlagEnum {

    /** 正常可用 */
    USEFLAG_NORMAL("0");

    public final String value;

    CheckUseFlagEnum(String value) {
        this.value = value;
    }
}
