/*
 * Static builders for sub-order, refund and serial numbers; the refund and serial numbers draw on
 * one process-wide atomic counter, reduced modulo 1000 or 10000 and zero-padded.
 */
package com.belvenix.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 业务单号生成。
 */
public final class CodeUtil {

    /** 退单号前缀 */
    private static final String REFUND_PREFIX = "TK";

    /**
     * Shared by both refund and serial numbers, so each call also advances the other kind's
     * sequence.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private CodeUtil() {
    }

    /**
     * 明细单号：主单号 + 三位序号，index 从 0 起，例如主单号 A123、index 0 得到 A123001。
     */
    public static String createSubOrderNo(String orderNo, int index) {
        // %03d sets a minimum width only, so index 999 gives suffix 1000 and a longer number.
        return String.format("%s%03d", orderNo, index + 1);
    }

    /**
     * 退单号：TK + 年月日时分秒 + 订单 id + 三位流水，同一订单多次退单也不重复。
     */
    public static String createRefundNo(Long orderId) {
        return REFUND_PREFIX + timestamp("yyyyMMddHHmmss") + (orderId == null ? "" : orderId.toString()) + nextSequence(1000, 3);
    }

    /**
     * 流水号：前缀 + 年月日时分秒毫秒 + 四位流水。
     */
    public static String createModelCode(String prefix) {
        return (prefix == null ? "" : prefix) + timestamp("yyyyMMddHHmmssSSS") + nextSequence(10000, 4);
    }

    private static String timestamp(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String nextSequence(int modulo, int width) {
        // floorMod keeps the value non-negative after the int counter wraps, e.g. counter 12345
        // with modulo 1000 gives 345, printed as "345".
        int value = Math.floorMod(SEQUENCE.getAndIncrement(), modulo);
        return String.format("%0" + width + "d", value);
    }
}
