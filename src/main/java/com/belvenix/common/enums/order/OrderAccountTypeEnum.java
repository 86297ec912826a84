/*
 * Kinds of account that place an order, keyed "1" to "7", with a lookup from code to label.
 * WINDOW, MACHINE and OTA share names with WayTypeEnum constants but not keys: WINDOW is "5" here
 * and "3" there.
 */
package com.belvenix.common.enums.order;

/**
 * 下单账号类型（order_info.ACCOUNT_TYPE）。
 */
public enum OrderAccountTypeEnum {

    /** 散客/游客 */
    TOURIST("1", "散客"),

    /** 旅行社/分销商 */
    AGENT("2", "旅行社"),

    /** 会员 */
    VIP("3", "会员"),

    /** 员工 */
    EMPLOY("4", "员工"),

    /** 窗口 */
    WINDOW("5", "窗口"),

    /** 自助机 */
    MACHINE("6", "自助机"),

    /** OTA */
    OTA("7", "OTA");

    private final String key;
    private final String value;

    OrderAccountTypeEnum(String key, String value) {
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
        // Returns null for null or unmatched codes; getValue("2") is 旅行社.
        for (OrderAccountTypeEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
