package com.belvenix.common.enums.esb;

/**
 * ESB 请求的公共参数名。
 */
public enum RequestEnum {

    /** 接口方法名 */
    NAME("method"),
    /** 请求唯一标识 */
    REQUEST_ID("requestId"),
    /** 请求时间戳（毫秒） */
    TIMESTAMP("timestamp"),
    /** 业务报文（URL 编码的 JSON） */
    BIZ_CONTENT("bizContent");

    public final String value;

    RequestEnum(String value) {
        this.value = value;
    }
}
