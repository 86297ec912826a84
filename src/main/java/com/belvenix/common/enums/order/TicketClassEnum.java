/*
 * Tells an ordinary ticket ("0") from a combined ticket ("1") and resolves either code to its
 * name.
 */
package com.belvenix.common.enums.order;

/**
 * 票类。
 */
public enum TicketClassEnum {

    /** 普通票 */
    TICKET_CLASS_0("0", "普通票"),

    /** 联票 */
    TICKET_CLASS_1("1", "联票");

    private final String key;
    private final String value;

    TicketClassEnum(String key, String value) {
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
        for (TicketClassEnum e : values()) {
            // This is an exact string match: getValue("1") gives "联票", while "01" or " 1" give
            // null.
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
