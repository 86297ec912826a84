/*
 * Defines five session stock categories. Each key repeats the constant's own identifier, so getKey
 * equals name(), and getValue gives the Chinese label. Reserved foreign-currency stock is split by
 * channel: web, window and self-service machine.
 */
package com.belvenix.common.enums.sessionDay;

/**
 * 场次库存类别。
 */
public enum SessionDayEnum {

    /** 现金（中文）库存 */
    CHINESE_STOCK("CHINESE_STOCK", "现金库存"),

    /** 外币库存 */
    FOREIGN_STOCK("FOREIGN_STOCK", "外币库存"),

    /** 网络外币预留库存 */
    YJ_WEB_STOCK("YJ_WEB_STOCK", "网络外币库存"),

    /** 窗口外币预留库存 */
    YJ_WINDOWS_STOCK("YJ_WINDOWS_STOCK", "窗口外币库存"),

    /** 自助机外币预留库存 */
    YJ_ZZJ_STOCK("YJ_ZZJ_STOCK", "自助机外币库存");

    private final String key;
    private final String value;

    SessionDayEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
