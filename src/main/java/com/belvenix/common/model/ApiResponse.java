/*
 * Serializable reply envelope for external interfaces, filled through setters, the four-field
 * constructor, or success(), which sets code "200" and the message "操作成功".
 */
package com.belvenix.common.model;

import java.io.Serializable;

/**
 * 支付中心等外部接口的统一应答：success 表示成功，message 为提示信息，data 为业务数据。
 */
public class ApiResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;

    private String code;

    private String message;

    private Object data;

    public ApiResponse() {
    }

    public ApiResponse(Boolean success, String code, String message, Object data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * 成功应答。
     */
    public static ApiResponse success() {
        // The code is the string "200", not a number, and data stays null.
        return new ApiResponse(Boolean.TRUE, "200", "操作成功", null);
    }

    /**
     * 成功与否；未设置时视为失败。
     */
    public Boolean getSuccess() {
        // Only a stored TRUE gives true, so anything reading the getter gets false rather than
        // null for an unset field.
        return Boolean.TRUE.equals(success);
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
