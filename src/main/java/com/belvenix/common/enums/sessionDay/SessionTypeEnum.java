/*
 * Defines two settlement currency markers with a gap in the codes: "1" is foreign currency and "3"
 * is cash, with no "2".
 */
package com.belvenix.common.enums.sessionDay;

/**
 * 场次结算币种标记：1 外币、3 现金。
 */
public enum SessionTypeEnum {

    /** 外币 */
    SESSION_TYPE_1("1", "外币"),

    /** 现金 */
    SESSION_TYPE_3("3", "现金");

    private final String key;
    private final String value;

    SessionTypeEnum(String key, String value) {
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
