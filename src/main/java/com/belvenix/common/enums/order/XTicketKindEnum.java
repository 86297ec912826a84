/*
 * Carries the same six codes and names as TicketKindEnum under X_KIND_n constants, where n equals
 * the code, so X_KIND_4 carries "4" and "E类票".
 */
package com.belvenix.common.enums.order;

/**
 * 票型分类名称（TICKET_KIND），编码与 TicketKindEnum 一致。
 */
public enum XTicketKindEnum {

    /** A类票 */
    X_KIND_0("0", "A类票"),

    /** B类票 */
    X_KIND_1("1", "B类票"),

    /** C类票 */
    X_KIND_2("2", "C类票"),

    /** D类票 */
    X_KIND_3("3", "D类票"),

    /** E类票 */
    X_KIND_4("4", "E类票"),

    /** F类票 */
    X_KIND_5("5", "F类票");

    private final String key;
    private final String value;

    XTicketKindEnum(String key, String value) {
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
        for (XTicketKindEnum e : values()) {
            // The first match wins, and the codes are unique, so each of "0" to "5" resolves to
            // exactly one name; anything else, null included, gives null.
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
