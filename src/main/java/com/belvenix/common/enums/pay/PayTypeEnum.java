package com.belvenix.common.enums.pay;

/**
 * 支付方式（PAY_TYPE），三位数字编码；104 为智游宝（见 CorePayTypeEnum）。
 */
public enum PayTypeEnum {

    /** 无需支付 */
    NONE("100", "无需支付"),

    /** 现金 */
    CASH("101", "现金"),

    /** 支付宝 */
    ALIPAY("102", "支付宝"),

    /** 微信 */
    WEI_XIN("103", "微信"),

    /** 备用金 */
    CAPITAL_PAY("105", "备用金"),

    /** 信用支付 */
    CREDIT_PAY("106", "信用支付"),

    /** 积分 */
    POINT_PAY("107", "积分"),

    /** PayPal */
    PAY_PAL("108", "PayPal"),

    /** 挂账 */
    HANG("109", "挂账"),

    /** 预付款 */
    ADVANCE("110", "预付款"),

    /** 微信条码支付 */
    BARCODE_WEI_XIN("111", "微信条码"),

    /** 支付宝条码支付 */
    BARCOE_ALI_PAY("112", "支付宝条码"),

    /** 支付宝电脑网站支付 */
    PC_ALI_PAY("113", "支付宝PC"),

    /** 建行 POS */
    CCB_POS_PAY("114", "建行POS"),

    /** 建行窗口 */
    CCB_WINDOWS_PAY("115", "建行窗口"),

    /** 建行 POS 刷卡 */
    CCB_POS_CARD_PAY("116", "建行POS刷卡"),

    /** 建行 POS 支付宝 */
    CCB_POS_ZFB_PAY("117", "建行POS支付宝"),

    /** 建行 POS 微信 */
    CCB_POS_WEIXIN_PAY("118", "建行POS微信"),

    /** 建行聚合二维码 */
    CCB_QRCODE_PAY("119", "建行聚合码"),

    /** 建行微信小程序 */
    CCB_SMALL_WEIXIN_PAY("120", "建行小程序");

    private final String key;
    private final String value;

    PayTypeEnum(String key, String value) {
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
        for (PayTypeEnum e : values()) {
            if (e.key.equals(key)) {
                return e.value;
            }
        }
        return null;
    }

}
