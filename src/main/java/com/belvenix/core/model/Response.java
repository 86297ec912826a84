/*
 * Result of an operation, fixed once built: the constructor alone sets the three fields, and there
 * are no setters. The static factories always leave data null; success uses a fixed message, while
 * ApiSuccess and error take the caller's message.
 */
package com.belvenix.core.model;

import java.io.Serializable;

/**
 * 通用操作结果
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private Object data;

    public Response(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static Response success() {
        return new Response(true, "操作成功", null);
    }

    public static Response ApiSuccess(String message) {
        return new Response(true, message, null);
    }

    public static Response error(String message) {
        return new Response(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
