/*
 * Codes for individual versus group orders, "0" and "1", with a static lookup from code to label.
 */
package com.belvenix.common.enums;

/**
 * 订单团散类型（order_info.TEAM_TYPE）。
 */
public enum OrderTeamTypeEnum {

    /** 散客 */
    COMMON("0", "散客"),

    /** 团队 */
    TEAM("1", "团队");

    private final String key;
    private final String value;

    OrderTeamTypeEnum(String key, String value) {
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
        // Linear scan that calls equals on each constant's non-null key, so a null argument
        // returns null instead of throwing; getValue("1") yields 团队.
        for (OrderTeamTypeEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
