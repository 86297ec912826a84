/*
 * Static date helpers: format, strict parse, add days, and truncate to the start of the day.
 * dayFirstTime is built by chaining format and parse. Every formatter is created per call because
 * SimpleDateFormat holds mutable state, so no instance is shared between threads.
 */
package com.belvenix.message.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化、解析与加减
 */
public final class DateUtil {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private DateUtil() {
    }

    /** 按格式输出，日期为 null 时为 null */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // The pattern is applied in the JVM default time zone and locale.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** yyyy-MM-dd HH:mm:ss，日期为 null 时为 null */
    public static String formatDateTime(Date date) {
        return format(date, DATE_TIME_PATTERN);
    }

    /** 按格式解析（严格模式，不接受越界的月、日、时） */
    public static Date parse(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // With strict parsing, month 02 day 30 throws ParseException instead of rolling over into
        // March.
        format.setLenient(false);
        return format.parse(text);
    }

    /** 当前时间加若干天（负数为减） */
    public static Date addDays(int days) {
        return addDays(new Date(), days);
    }

    /** 指定时间加若干天（负数为减） */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH carries across month and year ends. For example, adding 1 to the
        // 31st of a 31-day month gives the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** 当天零点 */
    public static Date dayFirstTime(Date date) throws ParseException {
        // Formatting to yyyy-MM-dd drops the time, and parsing that text back gives midnight. For
        // example, 14:30:05 becomes 00:00:00 on the same day in the default zone.
        return parse(format(date, DATE_PATTERN), DATE_PATTERN);
    }
}
