/*
 * Null-tolerant string helpers plus an age calculation from ID numbers; the age method throws
 * BusinessException on bad input instead of returning a default.
 */
package com.belvenix.common.util;

import com.belvenix.core.exception.BusinessException;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * 字符串与空值工具。
 */
public final class StrUtil {

    private StrUtil() {
    }

    /**
     * 为 null 或空串。
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * 不为 null 且不是空串。
     */
    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * 两个字符串相等，两者都为 null 时也视为相等。
     */
    public static boolean equals(String a, String b) {
        // Case-sensitive, and "" is not equal to null.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * value 为 null 时取 defaultValue。
     */
    public static <T> T nvl(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * 转为字符串，null 得到空串。
     */
    public static String nvl(Object value) {
        // Any non-null object uses its own toString, e.g. 12 gives "12".
        return value != null ? value.toString() : "";
    }

    /**
     * 列表按英文逗号拼接，例如 [a, b] 得到 "a,b"；null 或空列表得到空串。
     */
    public static String changeList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return String.join(",", list);
    }

    /**
     * 按身份证号中的出生日期计算今天的周岁。支持 18 位和 15 位身份证号。
     *
     * @throws BusinessException 号码位数不对或出生日期无效
     */
    public static int idCardToAge(String idCard) {
        if (idCard == null) {
            throw new BusinessException("身份证号为空");
        }
        // Trimmed before the length check, so surrounding spaces do not count toward 18 or 15.
        String card = idCard.trim();
        String birth;
        if (card.length() == 18) {
            // In the 18-digit form, characters 6 to 13 (zero-based) hold yyyyMMdd.
            birth = card.substring(6, 14);
        } else if (card.length() == 15) {
            // The 15-digit form holds only yyMMdd, so the century is always taken as 19.
            birth = "19" + card.substring(6, 12);
        } else {
            throw new BusinessException("身份证号位数不正确:" + idCard);
        }
        LocalDate birthday;
        try {
            // BASIC_ISO_DATE resolves strictly, so impossible days such as 0231 fail here.
            birthday = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw new BusinessException("身份证号出生日期无效:" + idCard, e);
        }
        LocalDate today = LocalDate.now();
        if (birthday.isAfter(today)) {
            throw new BusinessException("身份证号出生日期无效:" + idCard);
        }
        // Counts whole years completed, so the day before a 30th birthday still gives 29.
        return Period.between(birthday, today).getYears();
    }
}
