/*
 * Static guards that return normally unless their failure condition holds, then throw
 * BusinessException with the caller's message.
 */
package com.belvenix.common.util;

import com.belvenix.core.exception.BusinessException;
import org.apache.commons.lang3.StringUtils;

/**
 * 业务断言：条件成立即抛出 BusinessException，异常信息为给定文字。
 * <p>
 * 注意各方法的含义按“出错条件”命名，与常见断言库相反：isNull 在对象为 null 时抛出，
 * isBlank 在字符串为空白时抛出，isTrue 在条件为真时抛出，isFalse 在条件为假时抛出。
 */
public final class Assert {

    private Assert() {
    }

    /**
     * 对象为 null 时抛出。
     */
    public static void isNull(Object object, String message) {
        if (object == null) {
            throw new BusinessException(message);
        }
    }

    /**
     * 字符串为 null、空串或只含空白时抛出。
     */
    public static void isBlank(String text, String message) {
        // Blank follows commons-lang StringUtils.isBlank, so null, "" and "   " all throw.
        if (StringUtils.isBlank(text)) {
            throw new BusinessException(message);
        }
    }

    /**
     * 条件为真时抛出。
     */
    public static void isTrue(boolean expression, String message) {
        // Pass the error condition itself: isTrue(amount < 0, msg) throws only for a negative
        // amount.
        if (expression) {
            throw new BusinessException(message);
        }
    }

    /**
     * 条件为假时抛出。
     */
    public static void isFalse(boolean expression, String message) {
        // isFalse(list.isEmpty(), msg) throws when the list has elements.
        if (!expression) {
            throw new BusinessException(message);
        }
    }
}
