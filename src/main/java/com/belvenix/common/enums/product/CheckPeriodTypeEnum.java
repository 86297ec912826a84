/*
 * Defines two check period types that carry only a code, "1" for relative and "2" for absolute,
 * read with value(); there is no display name.
 */
package com.belvenix.common.enums.product;

/**
 * 核销期限类型：相对日期（自出行日起若干天）或绝对日期。
 */
public enum CheckPeriodTypeEnum {

    /** 相对日期 */
    RELATIVE_DATE("1"),
    /** 绝对日期 */
    ABSOLUTE_DATE("2");

    private final String value;

    CheckPeriodTypeEnum(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
