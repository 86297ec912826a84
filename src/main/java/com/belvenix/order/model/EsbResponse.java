/*
 * Carries the result of an ESB order call: a success flag, status code, payload, message and
 * request id, built mostly through the static factories. The success factories take their code
 * from EnumResStatus.success, and error() and error(msg, requestId) take theirs from
 * EnumResStatus.errorCustom. errorStatus takes the code from the caller, and none of the error
 * factories sets data.
 */
package com.belvenix.order.model;

import com.belvenix.core.annotation.EnumResStatus;

import java.io.Serializable;

public class EsbResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    //是否成功
    private Boolean success;

    //状态码
    private Integer code;

    //结果
    private Object data;

    //消息
    private String msg;

    //请求流水号
    private String requestId;

    public EsbResponse() {
    }

    /**
     * This is the only constructor that sets msg; the error factories that carry a message go
     * through it.
     */
    public EsbResponse(Boolean success, Integer code, Object data, String msg, String requestId) {
        this.success = success;
        this.data = data;
        this.msg = msg;
        this.code = code;
        this.requestId = requestId;
    }

    /**
     * Leaves msg null, so responses from the success factories and from error() carry no message.
     */
    public EsbResponse(Boolean success, Integer code, Object data, String requestId) {
        this.success = success;
        this.data = data;
        this.code = code;
        this.requestId = requestId;
    }

    public static EsbResponse success() {
        return new EsbResponse(true, EnumResStatus.success.getCode(), null, null);
    }

    public static EsbResponse success(Object data) {
        return new EsbResponse(true, EnumResStatus.success.getCode(), data, null);
    }

    public static EsbResponse success(Object data,String requestId) {
        return new EsbResponse(true, EnumResStatus.success.getCode(), data, requestId);
    }

    /**
     * Success with no payload, carrying only the request id.
     */
    public static EsbResponse successId( String requestid) {
        return new EsbResponse(true, EnumResStatus.success.getCode(), null, requestid);
    }

    public static EsbResponse error() {
        return new EsbResponse(false, EnumResStatus.errorCustom.getCode(), null, null);
    }

    /**
     * Unlike error(), this keeps the message and request id; the code stays errorCustom and data
     * stays null.
     */
    public static EsbResponse error(String msg, String requestId) {
        return new EsbResponse(false, EnumResStatus.errorCustom.getCode(), null, msg, requestId);
    }

    /**
     * For a failure with a specific status code; success is false whatever code is passed.
     */
    public static EsbResponse errorStatus(Integer code, String msg, String requestId) {
        return new EsbResponse(false, code, null, msg, requestId);
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
