/*
 * Builds 64-bit ids by packing a millisecond clock value, a data-center number, a machine number
 * and a 12-bit per-millisecond counter into one long, and splits an id back into an Id. next() is
 * synchronized and shares sequence and lastTimestamp across calls, so ids from one instance rise
 * in order. Clock reads go through timeGenerate, which tilNextMillis also polls. getInstance hands
 * out one shared generator for data center 0 and machine 0, and newInstance builds others.
 */
package com.belravex.id;

import lombok.Data;

/**
 * 雪花ID生成器
 * <ul>
 * <li>Twitter Snowflake id 由 64 bit 组成，前 41 bit 毫秒的时间差， 后 5 bit 为数据中心ID，再后 5 bit 为机器 ID， 然后是 12 bit 自增序列号。它的计算器以微秒(毫秒)以内出现的时间顺序，所以，在单实例机器上也不会产生 ID 重复。<p>
 * </p>snowFlakeId
 * </ul>
 */
public class SnowFlakeIdGenerator {
    /**
     * 起始时间偏移
     */
    private final static long TIME_OFFSET = 0L;
    /**
     * 机器标示位数
     */
    private final static long MACHINE_ID_BITS = 5L;
    /**
     * 数据中心位数
     */
    private final static long DATA_CENTER_ID_BITS = 5L;
    /**
     * 最大机器ID 0-31
     */
    private final static long MAX_MACHINE_ID = -1L ^ (-1L << MACHINE_ID_BITS);
    /**
     * 最大数据中心
     */
    private final static long MAX_DATA_CENTER_ID = -1L ^ (-1L << DATA_CENTER_ID_BITS);
    /**
     * 毫秒内自增位
     */
    private final static long SEQUENCE_BITS = 12L;

    /**
     * 机器ID偏左移12位
     */
    private final static long MACHINE_ID_SHIFT = SEQUENCE_BITS;
    /**
     * 数据中心ID左移17位
     */
    private final static long DATA_CENTER_ID_SHIFT = SEQUENCE_BITS + MACHINE_ID_BITS;
    /**
     * 时间戳左移22位
     */
    private final static long TIMESTAMP_LEFT_SHIFT = SEQUENCE_BITS + MACHINE_ID_BITS + DATA_CENTER_ID_BITS;

    /**
     * 序列号掩码
     */
    private final static long SEQUENCE_MASK = -1L ^ (-1L << SEQUENCE_BITS);
    /**
     * Machine number, 0 to 31 as checked in the constructor, placed in bits 12 to 16 of each id.
     */
    private long machineId;
    /**
     * Data-center number, 0 to 31, placed in bits 17 to 21.
     */
    private long dataCenterId;
    /**
     * 毫秒内序列(0~4095)
     */
    private long sequence = 0L;
    /**
     * 上次生成ID的时间截
     */
    private long lastTimestamp = -1L;

    /**
     * Both numbers must fit in five bits; for example machineId 32 or -1 throws
     * IllegalArgumentException before any field is set.
     */
    private SnowFlakeIdGenerator(long dataCenterId, long machineId) {
        if (machineId > MAX_MACHINE_ID || machineId < 0) {
            throw new IllegalArgumentException(String.format("machine Id can't be greater than %d or less than 0", MAX_MACHINE_ID));
        }
        if (dataCenterId > MAX_DATA_CENTER_ID || dataCenterId < 0) {
            throw new IllegalArgumentException(String.format("dataCenter Id can't be greater than %d or less than 0", MAX_DATA_CENTER_ID));
        }
        this.machineId = machineId;
        this.dataCenterId = dataCenterId;
    }

    /**
     * 获取下一个ID
     *
     * @return
     */
    public synchronized long next() {
        long timestamp = timeGenerate();
        // A clock behind the last used millisecond is refused so no id can repeat, and calls keep
        // throwing until the clock catches up.
        if (timestamp < lastTimestamp) {
            throw new RuntimeException(String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
        }

        // Within one millisecond the counter goes up by one and is masked to 12 bits, so 4095 + 1
        // wraps to 0.
        if (lastTimestamp == timestamp) {
            //系列号自增,超过最大值的话置零
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // A wrap to 0 means 4096 ids were already issued this millisecond, so the call waits
            // for the next one and uses sequence 0 there.
            if (sequence == 0) {
                //同一毫秒内序列号用尽,等待下一毫秒
                timestamp = tilNextMillis(lastTimestamp);
            }
        } else {
            //系列号置零
            sequence = 0L;
        }

        // Stored after any wait so the next call compares against the millisecond this id actually
        // used.
        lastTimestamp = timestamp;

        // With dataCenterId 1, machineId 2 and sequence 3 the low 22 bits are 131072 + 8192 + 3 =
        // 139267, with the timestamp above them.
        return ((timestamp - TIME_OFFSET) << TIMESTAMP_LEFT_SHIFT) | (dataCenterId << DATA_CENTER_ID_SHIFT) | (machineId << MACHINE_ID_SHIFT) | sequence;
    }

    /**
     * 生成下一个时间戳
     *
     * @param lastTimestamp
     * @return
     */
    protected long tilNextMillis(long lastTimestamp) {
        long timestamp = timeGenerate();
        // Busy-waits on timeGenerate until the clock passes lastTimestamp; it never sleeps.
        while (timestamp <= lastTimestamp) {
            timestamp = timeGenerate();
        }
        return timestamp;
    }

    /**
     * 获取当前毫秒数
     *
     * @return
     */
    protected long timeGenerate() {
        return System.currentTimeMillis();
    }

    /**
     * 默认SnowFlakeID生成器
     * 数据中心编号:0 机器编号:0
     */
    private static final SnowFlakeIdGenerator DEFAULT_WORKER = new SnowFlakeIdGenerator(0,0);

    /**
     * 获取系统默认SnowFlakeID生成器实例
     *
     * @return
     */
    public static SnowFlakeIdGenerator getInstance() {
        // Every caller gets the same instance, so they share its counter and its lock.
        return DEFAULT_WORKER;
    }

    /**
     * 创建SnowFlakeID生成器实例
     *
     * @param dataCenterId 数据中心标识
     * @param machineId    机器标识
     * @return
     */
    public static SnowFlakeIdGenerator newInstance(long dataCenterId, long machineId) {
        // Each call returns a fresh instance with its own counter; two instances built with the
        // same numbers can return equal ids in the same millisecond.
        return new SnowFlakeIdGenerator(dataCenterId, machineId);
    }


    /**
     * 对snowflakeId进行解析
     *
     * @param id snowflakeId
     * @return
     */
    public final static Id valueOf(long id) {
        // The arithmetic right shift drops the 22 low bits, leaving the millisecond value.
        long timestamp = id >> TIMESTAMP_LEFT_SHIFT;
        long dataCenterId = (id >> DATA_CENTER_ID_SHIFT) % timestamp;
        long machineId = (id >> MACHINE_ID_SHIFT) % (id >> DATA_CENTER_ID_SHIFT);
        long sequence = id % (id >> MACHINE_ID_SHIFT);

        return new Id(timestamp + TIME_OFFSET, dataCenterId, machineId, sequence);
    }

    /**
     * 标示数据
     */
    @Data
    public static class Id {
        /**
         * 时间戳
         */
        private long timestamp = -1L;
        /**
         * 数据中心
         */
        private long dataCenterId;
        /**
         * 机器标识
         */
        private long machineId;
        /**
         * 毫秒内序列(0~4095)
         */
        private long sequence = 0L;

        private Id(long timestamp, long dataCenterId, long machineId, long sequence) {
            this.timestamp = timestamp;
            this.dataCenterId = dataCenterId;
            this.machineId = machineId;
            this.sequence = sequence;
        }

        /**
         * 打印
         *
         * @return
         */
        @Override
        public String toString() {
            return "Id{" +
                    "timestamp=" + timestamp +
                    ", dataCenterId=" + dataCenterId +
                    ", machineId=" + machineId +
                    ", sequence=" + sequence +
                    '}';
        }
    }
}
