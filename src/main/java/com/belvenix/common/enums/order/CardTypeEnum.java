/*
 * Identity document types keyed "1" to "10" with their Chinese names, plus a static lookup from
 * code to name.
 */
package com.belvenix.common.enums.order;

/**
 * 证件类型。
 */
public enum CardTypeEnum {

    /** 身份证 */
    ID_CARD("1", "身份证"),

    /** 护照 */
    PAS_CARD("2", "护照"),

    /** 台胞证 */
    OFF_CARD("3", "台胞证"),

    /** 港澳通行证 */
    GAT_CARD("4", "港澳通行证"),

    /** 学生证 */
    STU_CARD("5", "学生证"),

    /** 教师证 */
    TEC_CARD("6", "教师证"),

    /** 残军证 */
    DEF_CARD("7", "残军证"),

    /** 导游证 */
    GUIDE_CARD("8", "导游证"),

    /** 工本荣誉证 */
    GB_CARD("9", "工本荣誉证"),

    /** 外宾荣誉证 */
    WB_CARD("10", "外宾荣誉证");

    private final String key;
    private final String value;

    CardTypeEnum(String key, String value) {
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
        // Compares whole strings, so "10" yields 外宾荣誉证 and is never confused with "1" (身份证). Forms
        // such as "01" and a null code return null.
        for (CardTypeEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
