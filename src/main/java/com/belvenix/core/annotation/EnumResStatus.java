/*
 * Response status pairs of a numeric code and a message: success is 200 and errorCustom is 500.
 */
package com.belvenix.core.annotation;

/**
 * 接口返回状态码
 */
public enum EnumResStatus {
    success(200, "成功"), errorCustom(500, "自定义错误");

    private final Integer code;
    private final String message;

    EnumResStatus(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
