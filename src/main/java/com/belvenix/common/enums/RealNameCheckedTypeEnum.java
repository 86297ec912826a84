/*
 * Check state of each real-name visitor, coded "0" to "3" for unchecked, checked, refunded and
 * expired, with a lookup from code to label.
 */
package com.belvenix.common.enums;

/**
 * 实名制人员检票状态（order_detail_model.CHECKED，SQL 中 CHECKED = '1' 为已检）。
 */
public enum RealNameCheckedTypeEnum {

    /** 未检 */
    CHECKED_0("0", "未检"),

    /** 已检 */
    CHECKED_1("1", "已检"),

    /** 已退 */
    CHECKED_2("2", "已退"),

    /** 已失效（订单关闭） */
    CHECKED_3("3", "已失效");

    private final String key;
    private final String value;

    RealNameCheckedTypeEnum(String key, String value) {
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
        // Exact, case-sensitive match against each key: "2" yields 已退, while a null or unknown
        // code such as "4" falls through to null.
        for (RealNameCheckedTypeEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
