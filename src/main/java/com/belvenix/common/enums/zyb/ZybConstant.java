/*
 * Wire values for the Zyb interface, each key paired with a readable label: the transaction name
 * of a check-code request, the request-header application name, and the success code "0".
 */
package com.belvenix.common.enums.zyb;

/**
 * 智游宝接口常量。
 */
public enum ZybConstant {

    /** 核验码检查请求的交易名 */
    DX_TRANSACTIONNAME_MEDIUM_CODE_CHECK_REQ("MEDIUM_CODE_CHECK_REQ", "核验码检查请求"),

    /** 请求头的应用名 */
    REQUEST_CONSTANT_SENDCODE("SendCode", "发码应用"),

    /** 响应成功码 */
    CODE_STATUS_SUCCESS("0", "成功");

    private final String key;
    private final String value;

    ZybConstant(String key, String value) {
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
