/*
 * Builds 64-bit ids by packing elapsed milliseconds, a datacenter id, a worker id and a
 * per-millisecond counter into one long. The last timestamp and the counter are static and guarded
 * by one lock, so every instance in the JVM draws from one sequence; worker and datacenter ids
 * belong to each instance and only enter the final packing.
 */
package com.belvenix.common.util;

/**
 * 分布式唯一流水号（雪花算法）：41 位毫秒时间戳 + 5 位数据中心 + 5 位机器 + 12 位毫秒内序号。
 * 同一数据中心、机器号下生成的号码单调递增且不重复。
 */
public class UniqueOrderGenerate {

    /** 起始时间 2020-01-01 00:00:00 UTC */
    private static final long EPOCH = 1577836800000L;

    private static final long WORKER_ID_BITS = 5L;
    private static final long DATACENTER_ID_BITS = 5L;
    private static final long SEQUENCE_BITS = 12L;

    /**
     * ~(-1L << 5) = 31, the largest value five bits hold; SEQUENCE_MASK likewise comes to 4095.
     */
    private static final long MAX_WORKER_ID = ~(-1L << WORKER_ID_BITS);
    private static final long MAX_DATACENTER_ID = ~(-1L << DATACENTER_ID_BITS);
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    /**
     * Bit layout from the low end: sequence 0-11, worker 12-16, datacenter 17-21, timestamp from
     * bit 22 up.
     */
    private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;
    private static final long DATACENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
    private static final long TIMESTAMP_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS + DATACENTER_ID_BITS;

    /**
     * 所有实例共用的时钟与序号，保证同一进程内 new 出的多个生成器也不会给出重复号码。
     */
    private static final Object LOCK = new Object();
    private static long lastTimestamp = -1L;
    private static long sequence = 0L;

    private final long workerId;
    private final long datacenterId;

    /**
     * @param workerId     机器号 0-31
     * @param datacenterId 数据中心号 0-31
     */
    public UniqueOrderGenerate(long workerId, long datacenterId) {
        if (workerId < 0 || workerId > MAX_WORKER_ID) {
            throw new IllegalArgumentException("workerId 须在 0-" + MAX_WORKER_ID + " 之间");
        }
        if (datacenterId < 0 || datacenterId > MAX_DATACENTER_ID) {
            throw new IllegalArgumentException("datacenterId 须在 0-" + MAX_DATACENTER_ID + " 之间");
        }
        this.workerId = workerId;
        this.datacenterId = datacenterId;
    }

    /**
     * 下一个流水号。时钟回拨时等待追平。
     */
    public long nextId() {
        long timestamp;
        long seq;
        synchronized (LOCK) {
            timestamp = System.currentTimeMillis();
            // If the clock moved backwards, spin until it reaches the last used millisecond again
            // instead of reusing an older timestamp.
            while (timestamp < lastTimestamp) {
                timestamp = waitUntil(lastTimestamp);
            }
            if (timestamp == lastTimestamp) {
                // The mask wraps 4095 to 0, and zero then means all 4096 values of this
                // millisecond are used, so wait for the next one.
                sequence = (sequence + 1) & SEQUENCE_MASK;
                if (sequence == 0) {
                    timestamp = waitUntil(lastTimestamp + 1);
                }
            } else {
                sequence = 0L;
            }
            // Timestamp and sequence are copied inside the lock so the packing below uses a
            // matching pair.
            lastTimestamp = timestamp;
            seq = sequence;
        }
        // Example: 1000 ms after EPOCH, datacenter 1, worker 2 and sequence 3 give 4194304000 +
        // 131072 + 8192 + 3 = 4194443267.
        return ((timestamp - EPOCH) << TIMESTAMP_SHIFT)
                | (datacenterId << DATACENTER_ID_SHIFT)
                | (workerId << WORKER_ID_SHIFT)
                | seq;
    }

    private static long waitUntil(long target) {
        long now = System.currentTimeMillis();
        while (now < target) {
            // Busy-waits with a spin hint while still holding LOCK, so other callers block until
            // the clock catches up.
            Thread.onSpinWait();
            now = System.currentTimeMillis();
        }
        return now;
    }
}
