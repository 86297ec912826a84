/*
 * Order source channels keyed "1" to "9", each mapped to a lowercase channel name.
 * OrderConstants.WayType groups some of these channels into business and consumer sets.
 */
package com.belvenix.common.enums;

/**
 * 订单来源渠道（order_info.WAY_TYPE）。
 * 名称为小写渠道码，与产品的销售渠道（salesCanal，逗号分隔）比对。
 */
public enum WayTypeEnum {

    /** 官网 */
    WEB("1", "web"),

    /** 手机端 */
    WAP("2", "wap"),

    /** 窗口 */
    WINDOW("3", "window"),

    /** 自助机 */
    MACHINE("4", "machine"),

    /** 分销平台 */
    B2B("5", "b2b"),

    /** 智游宝 */
    ZYB("6", "zyb"),

    /** 扫码购票 */
    QR("7", "qr"),

    /** OTA */
    OTA("8", "ota"),

    /** 后台 */
    ADMIN("9", "admin");

    private final String key;
    private final String value;

    WayTypeEnum(String key, String value) {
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
        // Returns the lowercase channel name, so getValue("7") is "qr"; null or unknown codes
        // return null.
        for (WayTypeEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
