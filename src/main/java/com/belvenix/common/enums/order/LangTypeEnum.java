/*
 * Order language codes, "1" for Chinese and "2" for a foreign language, with the dictionary code
 * langType held as a third constant.
 */
package com.belvenix.common.enums.order;

/**
 * 订单语种；LANG_TYPE 是系统参数中语种字典的编码。
 */
public enum LangTypeEnum {

    /** 语种字典（系统参数编码） */
    LANG_TYPE("langType", "语种"),

    /** 中文 */
    LANG_TYPE_1("1", "中文"),

    /** 外语 */
    LANG_TYPE_2("2", "外语");

    private final String key;
    private final String value;

    LangTypeEnum(String key, String value) {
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
        // The scan includes LANG_TYPE, so getValue("langType") returns 语种 rather than null, while
        // getValue("2") returns 外语.
        for (LangTypeEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
