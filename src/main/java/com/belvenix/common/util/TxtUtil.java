/*
 * Emptiness test that also counts the literal text null in any case as empty, e.g. " NULL ".
 */
package com.belvenix.common.util;

/**
 * 文本工具。
 */
public final class TxtUtil {

    private TxtUtil() {
    }

    /**
     * 为 null、空串、只含空白或字面量 "null" 时视为空。
     */
    public static boolean isEmpty(String text) {
        if (text == null) {
            return true;
        }
        String trimmed = text.trim();
        return trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed);
    }
}
