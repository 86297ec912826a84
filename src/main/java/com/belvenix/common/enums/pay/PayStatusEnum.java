/*
 * Defines five payment states coded "0" to "4". getValue resolves a single code to its name, and
 * getMap returns the whole table as code-to-name pairs.
 */
package com.belvenix.common.enums.pay;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付状态（PAY_STATUS，SQL 中 PAY_STATUS = '3' 为已支付）。
 */
public enum PayStatusEnum {

    /** 无需支付 */
    NONEED("0", "无需支付"),

    /** 待支付 */
    WAIT("1", "待支付"),

    /** 到付 */
    TOPAY("2", "到付"),

    /** 已支付 */
    PAID("3", "已支付"),

    /** 支付过期 */
    OVERDUE("4", "已过期");

    private final String key;
    private final String value;

    PayStatusEnum(String key, String value) {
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
        // For example, "3" gives "已支付", while "5" or null gives null.
        for (PayStatusEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * 编码到名称的映射，按声明顺序。
     */
    public static Map<String, String> getMap() {
        // A new LinkedHashMap on each call keeps the order "0" through "4" and lets the caller
        // change its copy without touching any other caller's map.
        Map<String, String> map = new LinkedHashMap<>();
        for (PayStatusEnum e : values()) {
            map.put(e.key, e.value);
        }
        return map;
    }

}
