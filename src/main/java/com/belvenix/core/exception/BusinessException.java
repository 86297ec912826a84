/*
 * Unchecked exception for a broken business rule; the services below throw it with a message meant
 * for display.
 */
package com.belvenix.core.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
