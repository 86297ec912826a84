/*
 * Generic outcome of a third-party call: a result flag, a message and a typed model, all filled
 * through setters.
 */
package com.belvenix.common.model;

import java.io.Serializable;

/**
 * 第三方平台接口的调用结果：result 为成功与否，message 为提示，model 为返回的业务对象。
 *
 * @param <T> 业务对象类型
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean result;

    private String message;

    private T model;

    /**
     * 成功与否；未设置时视为失败。
     */
    public Boolean getResult() {
        // A null field yields false, so callers can test getResult() directly without a null
        // check.
        return Boolean.TRUE.equals(result);
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
