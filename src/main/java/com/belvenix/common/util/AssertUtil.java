/*
 * Guards named after the condition that must hold, the opposite of Assert in this package; each
 * throws BusinessException with the given message when its check fails.
 */
package com.belvenix.common.util;

import com.belvenix.core.exception.BusinessException;
import org.apache.commons.lang3.StringUtils;

/**
 * 参数校验：校验不通过时抛出 BusinessException，异常信息为给定文字。
 */
public final class AssertUtil {

    private AssertUtil() {
    }

    /**
     * 条件不成立时抛出。
     */
    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new BusinessException(message);
        }
    }

    /**
     * 对象为 null 时抛出。
     */
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new BusinessException(message);
        }
    }

    /**
     * 字符串为 null 或空串时抛出。
     */
    public static void notEmpty(String text, String message) {
        // Only null and "" fail; a whitespace string such as " " passes, unlike Assert.isBlank.
        if (StringUtils.isEmpty(text)) {
            throw new BusinessException(message);
        }
    }
}
