/*
 * Static helpers that format, parse, shift and clamp java.util.Date values with SimpleDateFormat
 * and Calendar in the JVM's default time zone. Each call builds its own formatter or calendar, so
 * no mutable formatter is shared between threads.
 */
package com.belvenix.common.util;

import com.belvenix.core.exception.BusinessException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。
 */
public final class DateUtil {

    /** 一分钟的毫秒数 */
    public static final long MILLION_SECONDS_OF_MINUTE = 60L * 1000L;

    private DateUtil() {
    }

    /**
     * 按格式输出日期，date 为 null 时返回 null。
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式解析日期，text 为空时返回 null。
     *
     * @throws BusinessException 文本与格式不符
     */
    public static Date parse(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Non-lenient, so out-of-range fields such as month 13 or February 30 throw instead of
        // rolling over into the next month.
        format.setLenient(false);
        try {
            // DateFormat.parse(String) stops once the pattern is matched, so text left after a
            // valid date does not cause an error.
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new BusinessException("日期格式错误:" + text + "，应为" + pattern, e);
        }
    }

    /**
     * 日期加减天数（负数为减），时分秒不变。
     */
    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Whole calendar days are added, so month and year ends roll correctly, e.g. January 31
        // plus 1 gives February 1; a null date throws NullPointerException in setTime.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 前一天的同一时刻。
     */
    public static Date preDate(Date date) {
        return addDay(date, -1);
    }

    /**
     * 当天的零点 00:00:00.000。
     */
    public static Date getStartDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 当天的最后一刻 23:59:59.999。
     */
    public static Date getEndDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are set to 999, so a range query using <= this value covers every instant
        // of the day.
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * 今天 00:00:00.000 的毫秒时间戳。
     */
    public static Long getTodayZero() {
        // Uses the JVM default time zone, so "today" is the server's local day.
        return getStartDate(new Date()).getTime();
    }

    /**
     * 今天 23:59:59.999 的毫秒时间戳。
     */
    public static Long getTodayTwelve() {
        // Together with getTodayZero, this bounds today as a closed millisecond range.
        return getEndDate(new Date()).getTime();
    }
}
