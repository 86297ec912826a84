/*
 * Abstract base that makes every parameter object subclass Serializable.
 */
package com.belvenix.common.dto;

import java.io.Serializable;

/**
 * 接口参数对象的基类。
 */
public abstract class BaseDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
