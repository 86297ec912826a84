/*
 * Groups PayTypeEnum constants under shared display names, so several ways of paying through one
 * channel report as one name. getKey(String) searches the groups in declaration order and returns
 * the first group whose list holds the code, then falls back to PayTypeEnum's name, then to the
 * code itself.
 */
package com.belvenix.common.enums.pay;

import java.util.Arrays;
import java.util.List;

/**
 * 支付方式的展示分类（PAY_TYPE_VIEW）：把同一渠道的多种支付方式归到一个展示名称下。
 */
public enum PayTypeViewEnum {

    /** 无需支付 */
    NONE("无需支付", PayTypeEnum.NONE),
    /** 现金 */
    CASH("现金", PayTypeEnum.CASH),
    /** 支付宝 */
    ALIPAY("支付宝", PayTypeEnum.ALIPAY, PayTypeEnum.BARCOE_ALI_PAY, PayTypeEnum.PC_ALI_PAY, PayTypeEnum.CCB_POS_ZFB_PAY),
    /** 微信 */
    WEI_XIN("微信", PayTypeEnum.WEI_XIN, PayTypeEnum.BARCODE_WEI_XIN, PayTypeEnum.CCB_POS_WEIXIN_PAY, PayTypeEnum.CCB_SMALL_WEIXIN_PAY),
    /** 建行 */
    CCB("建设银行", PayTypeEnum.CCB_POS_PAY, PayTypeEnum.CCB_WINDOWS_PAY, PayTypeEnum.CCB_POS_CARD_PAY, PayTypeEnum.CCB_QRCODE_PAY),
    /** 账户支付 */
    ACCOUNT("账户支付", PayTypeEnum.CAPITAL_PAY, PayTypeEnum.CREDIT_PAY, PayTypeEnum.POINT_PAY, PayTypeEnum.ADVANCE, PayTypeEnum.HANG),
    /** PayPal */
    PAY_PAL("PayPal", PayTypeEnum.PAY_PAL);

    private final String key;
    /**
     * Each of PayTypeEnum's twenty constants sits in exactly one group here, so the group search
     * finds every PayTypeEnum code.
     */
    private final List<PayTypeEnum> payTypes;

    PayTypeViewEnum(String key, PayTypeEnum... payTypes) {
        this.key = key;
        // Arrays.asList wraps the varargs array as a fixed-size list.
        this.payTypes = Arrays.asList(payTypes);
    }

    public String getKey() {
        return key;
    }

    /**
     * 取支付方式编码对应的展示名称；不在任何分类中的编码取 PayTypeEnum 的名称，仍无匹配时原样返回。
     */
    public static String getKey(String payType) {
        for (PayTypeViewEnum view : values()) {
            for (PayTypeEnum type : view.payTypes) {
                if (type.getKey().equals(payType)) {
                    return view.key;
                }
            }
        }
        // This line is reached only for codes outside PayTypeEnum, such as "104";
        // PayTypeEnum.getValue then returns null and the code itself comes back. A code like "117"
        // stops earlier, at ALIPAY, with "支付宝".
        String name = PayTypeEnum.getValue(payType);
        return name != null ? name : payType;
    }
}
