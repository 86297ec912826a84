/*
 * Defines six ticket kinds coded "0" to "5" and named A类票 through F类票 in the same order; getValue
 * resolves a stored code to that name.
 */
package com.belvenix.common.enums.order;

/**
 * 票种（TICKET_KIND），与 SysParamEnum.TICKET_CINEMA_TYPE_n、XTicketKindEnum 编码一致。
 */
public enum TicketKindEnum {

    /** A类票 */
    A_KIND("0", "A类票"),

    /** B类票 */
    B_KIND("1", "B类票"),

    /** C类票 */
    C_KIND("2", "C类票"),

    /** D类票 */
    D_KIND("3", "D类票"),

    /** E类票 */
    E_KIND("4", "E类票"),

    /** F类票 */
    F_KIND("5", "F类票");

    private final String key;
    private final String value;

    TicketKindEnum(String key, String value) {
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
        for (TicketKindEnum e : values()) {
            // For example, getValue("3") passes A_KIND through C_KIND without a match and returns
            // "D类票", while "6" runs off the end and gives null.
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
