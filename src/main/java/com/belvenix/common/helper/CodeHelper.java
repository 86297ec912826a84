/*
 * Builds order numbers and barcode bodies from the current epoch second plus a counter within that
 * second. Both public methods are synchronized on the bean, so a caller never sees a counter
 * halfway through an update. Order numbers share one counter, held in orderSecond and
 * orderSequence, while barcodes keep a separate counter for each key in barcodeState. When a
 * counter reaches its limit, waitNextSecond polls until the clock passes that second.
 */
package com.belvenix.common.helper;

import org.springframework.stereotype.Component;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单号、支付单号、条码号的生成。
 * <p>
 * 号码由秒级时间 + 同一秒内的递增序号组成，同一进程内不重复；某一秒的序号用完时等到下一秒。
 */
@Component
public class CodeHelper {

    /** 订单号每秒最多 100000 个 */
    private static final int ORDER_SEQUENCE_LIMIT = 100000;

    /** 每个条码前缀每秒最多 10000 个 */
    private static final int BARCODE_SEQUENCE_LIMIT = 10000;

    /**
     * -1 means nothing has been issued yet, so the first call takes the else branch and starts at
     * sequence 0.
     */
    private long orderSecond = -1L;
    private int orderSequence;

    /**
     * Each key maps to a two-slot array: [0] is the last second used and [1] is the sequence
     * within that second.
     */
    private final Map<String, long[]> barcodeState = new HashMap<>();

    /**
     * 订单号（也用作支付单号、交易号的主体）：yyyyMMddHHmmss + 五位序号，共 19 位数字。
     */
    public synchronized String getOrderNo() {
        long second = currentSecond();
        // If the clock went back, keep using the last second so numbers neither repeat nor go
        // backwards.
        if (second < orderSecond) {
            second = orderSecond;
        }
        if (second == orderSecond) {
            orderSequence++;
            // Example: after 00000 to 99999 in one second, the next increment reaches 100000,
            // waits for a later second and restarts at 00000.
            if (orderSequence >= ORDER_SEQUENCE_LIMIT) {
                second = waitNextSecond(orderSecond);
                orderSequence = 0;
            }
        } else {
            orderSequence = 0;
        }
        orderSecond = second;
        return format(second, "yyyyMMddHHmmss") + String.format("%05d", orderSequence);
    }

    /**
     * 条码号主体：yyMMddHHmmss + 四位序号，共 16 位数字。序号按 key（条码前缀 + 机构编码）分别计数，
     * 调用方把 key 拼在前面，因此不同 key 的号码也不会相同。
     */
    public synchronized String getBarCode(String key) {
        String stateKey = key == null ? "" : key;
        long[] state = barcodeState.computeIfAbsent(stateKey, k -> new long[]{-1L, 0L});
        long second = currentSecond();
        if (second < state[0]) {
            second = state[0];
        }
        if (second == state[0]) {
            state[1]++;
            if (state[1] >= BARCODE_SEQUENCE_LIMIT) {
                second = waitNextSecond(state[0]);
                state[1] = 0;
            }
        } else {
            state[1] = 0;
        }
        state[0] = second;
        // Once there are more than 1024 keys, entries whose last second is over one second old are
        // dropped to keep the map bounded; the key just used always survives.
        if (barcodeState.size() > 1024) {
            long current = second;
            barcodeState.entrySet().removeIf(e -> e.getValue()[0] < current - 1);
        }
        return format(second, "yyMMddHHmmss") + String.format("%04d", state[1]);
    }

    private static long currentSecond() {
        return System.currentTimeMillis() / 1000L;
    }

    private static long waitNextSecond(long second) {
        long now = currentSecond();
        while (now <= second) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            now = currentSecond();
        }
        // An interrupt ends the wait early and the flag is restored for the caller, yet max still
        // returns at least second + 1.
        return Math.max(now, second + 1);
    }

    private static String format(long second, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(second * 1000L));
    }
}
