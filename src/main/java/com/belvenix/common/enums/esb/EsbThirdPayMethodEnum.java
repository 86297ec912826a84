/*
 * Third-party payment methods on the ESB interface, keyed by the lowercase codes vm, weixin and
 * alipay, with Chinese labels as values.
 */
package com.belvenix.common.enums.esb;

/**
 * ESB 第三方支付方式。
 */
public enum EsbThirdPayMethodEnum {

    /** 虚拟支付 */
    VM("vm", "虚拟支付"),

    /** 微信 */
    WEIXIN("weixin", "微信"),

    /** 支付宝 */
    ALIPAY("alipay", "支付宝");

    private final String key;
    private final String value;

    EsbThirdPayMethodEnum(String key, String value) {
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
