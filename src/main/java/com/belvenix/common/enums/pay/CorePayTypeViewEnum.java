/*
 * Takes its codes from CorePayTypeEnum and PayTypeEnum constants, so the codes stay in step, and
 * pairs each code with a shorter display name. getVaule tries this table first, then falls back to
 * PayTypeEnum's names, and then to the code itself.
 */
package com.belvenix.common.enums.pay;

/**
 * 支付中心回传的渠道产品编码（即支付方式编码）到展示名称的映射。
 */
public enum CorePayTypeViewEnum {

    /** 智游宝 */
    ZHIYOUBAO(CorePayTypeEnum.ZHIYOUBAO.getKey(), CorePayTypeEnum.ZHIYOUBAO.getValue()),
    /** 现金 */
    CASH(PayTypeEnum.CASH.getKey(), "现金"),
    /** 微信条码 */
    BARCODE_WEI_XIN(PayTypeEnum.BARCODE_WEI_XIN.getKey(), "微信"),
    /** 支付宝条码 */
    BARCOE_ALI_PAY(PayTypeEnum.BARCOE_ALI_PAY.getKey(), "支付宝"),
    /** 建行聚合码 */
    CCB_QRCODE_PAY(PayTypeEnum.CCB_QRCODE_PAY.getKey(), "建行聚合码"),
    /** 建行 POS */
    CCB_POS_PAY(PayTypeEnum.CCB_POS_PAY.getKey(), "建行POS"),
    /** 建行窗口 */
    CCB_WINDOWS_PAY(PayTypeEnum.CCB_WINDOWS_PAY.getKey(), "建行窗口");

    private final String key;
    private final String value;

    CorePayTypeViewEnum(String key, String value) {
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
     * 取渠道编码的展示名称；不在表中的编码取 PayTypeEnum 的名称，仍无匹配时原样返回。
     */
    public static String getVaule(String code) {
        // For example, "111" matches BARCODE_WEI_XIN and returns "微信" instead of PayTypeEnum's
        // "微信条码".
        for (CorePayTypeViewEnum e : values()) {
            if (e.key.equals(code)) {
                return e.value;
            }
        }
        String name = PayTypeEnum.getValue(code);
        // "102" has no entry here, but PayTypeEnum gives "支付宝"; "999" matches neither and comes
        // back as "999", and null comes back as null.
        return name != null ? name : code;
    }
}
