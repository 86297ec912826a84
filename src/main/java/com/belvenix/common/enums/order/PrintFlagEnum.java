/*
 * Ticket printing progress codes with Chinese labels and a lookup from code to label. The constant
 * names mix case, unlike most enums here.
 */
package com.belvenix.common.enums.order;

/**
 * 出票标志（PRINT_FLAG）：0 未出票、1 部分出票、2 已出票、3 不可出票。
 */
public enum PrintFlagEnum {

    /** 未出票 */
    NoOutTicket("0", "未出票"),

    /** 部分出票 */
    PartOutTicket("1", "部分出票"),

    /** 已出票 */
    GetOutTicket("2", "已出票"),

    /** 不可出票（关闭/退款） */
    NotPrint("3", "不可出票");

    private final String key;
    private final String value;

    PrintFlagEnum(String key, String value) {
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
        // Exact string match over the four codes: "1" gives 部分出票, and a null or unknown code gives
        // null.
        for (PrintFlagEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
