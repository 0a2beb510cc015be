package com.belravex.time;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

/**
 * Immutable. Holds an instant plus its local fields in a whole-hour zone offset. equals, compareTo
 * and hashCode look only at utc0.
 */
public final class FastDate implements Serializable, Cloneable, Comparable<FastDate> {
    static final long SECOND = 1000;
    static final long MINUTE = 60 * SECOND;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;
    /**
     * Days in each month, indexed by month - 1.
     */
    static int[] MONTHS_DAY = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    static int[] MONTHS_DAY_LEAP = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * 表示1~12月每月起始时间到元旦的时长
     */
    static int[] MONTHS = {
            31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31,//全年的时长
            31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30,//12月1号到元旦的时长
            31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31,//11月1号到元旦的时长
            31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30,//10月1号到元旦的时长
            31 + 28 + 31 + 30 + 31 + 30 + 31 + 31,//9月1号到元旦的时长
            31 + 28 + 31 + 30 + 31 + 30 + 31,//8月1号到元旦的时长
            31 + 28 + 31 + 30 + 31 + 30,//7月1号到元旦的时长
            31 + 28 + 31 + 30 + 31,//6月1号到元旦的时长
            31 + 28 + 31 + 30,//5月1号到元旦的时长
            31 + 28 + 31,//4月1号到元旦的时长
            31 + 28,//3月1号到元旦的时长
            31,//2月1号到元旦的时长
            0//1月1号到元旦的时长
    };
    /**
     * 表示1~12月每月起始时间到元旦的时长, 闰年
     */
    static int[] MONTHS_LEAP = {
            31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31,//全年的时长
            31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30,//12月1号到元旦的时长
            31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31,//11月1号到元旦的时长
            31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30,//10月1号到元旦的时长
            31 + 29 + 31 + 30 + 31 + 30 + 31 + 31,//9月1号到元旦的时长
            31 + 29 + 31 + 30 + 31 + 30 + 31,//8月1号到元旦的时长
            31 + 29 + 31 + 30 + 31 + 30,//7月1号到元旦的时长
            31 + 29 + 31 + 30 + 31,//6月1号到元旦的时长
            31 + 29 + 31 + 30,//5月1号到元旦的时长
            31 + 29 + 31,//4月1号到元旦的时长
            31 + 29,//3月1号到元旦的时长
            31,//2月1号到元旦的时长
            0//1月1号到元旦的时长
    };
    /**
     * 从1970年元旦零时区零点开始的毫秒数
     */
    final long utc0;
    /**
     * 时区
     */
    final int timeZone;
    /**
     * Local-time fields for timeZone, with month from 1 to 12. They are computed once in the
     * constructor.
     */
    final int year;
    final int month;
    final int day;
    final int hour;
    final int minute;
    final int second;
    final int milli;

    /**
     * 默认时区生成当前时间
     */
    public FastDate() {
        this(System.currentTimeMillis(), TimeZone.getDefault());
    }

    /**
     * 默认时区生成日期对象
     *
     * @param utc0 从1970年是1月1日0时开始到现在的毫秒值
     */
    public FastDate(long utc0) {
        this(utc0, TimeZone.getDefault());
    }

    /**
     * 根据时区生成日期对象
     *
     * @param utc0     从1970年是1月1日0时开始到现在的毫秒值
     * @param timeZone 时区
     */
    public FastDate(long utc0, TimeZone timeZone) {
        // getRawOffset leaves out daylight saving, and dividing by HOUR drops any partial hour, so
        // a +5:30 zone becomes 5.
        this(utc0, (int) (timeZone.getRawOffset() / HOUR));
    }

    /**
     * 根据时区生成日期对象
     *
     * @param utc0     从1970年是1月1日0时开始到现在的毫秒值
     * @param timeZone 时区
     */
    public FastDate(long utc0, int timeZone) {
        this.timeZone = timeZone;
        this.utc0 = utc0;
        //换算为该时区的本地时间后再拆分年月日时
        long local = utc0 + timeZone * HOUR;
        // The +1 makes day 1-based, so local 0 is day 1 of year 1970. floorDiv keeps an instant
        // before 1970 on the day it falls in.
        int days = (int) Math.floorDiv(local, DAY) + 1;
        int year = 1970;
        int month = 0;
        int day = days;
        int count = 0;
        boolean leap = false;
        // A day before 1970 is moved back whole years until it lies in its own year.
        while (day < 1) {
            day = day + (isLeapYear(--year) ? 366 : 365);
        }
        // Each pass either strips one whole year from day or finds the month. count holds the
        // length of the year just stripped, which makes the loop repeat; it is reset to 0 once the
        // month is found, which ends it.
        do {
            leap = isLeapYear(year);
            // Index k of these tables holds the days from the start of the year to the start of
            // month 13 - k. Index 0 is the whole year and index 12 is 0.
            int[] monthTable = leap ? MONTHS_LEAP : MONTHS;
            if (day <= monthTable[0]) {
                count = 0;
                for (int i = 0; i < 12; i++) {
                    // Finds the month whose start is below day. For example, day 60 of a non-leap
                    // year lies between 59 (index 10) and 90 (index 9), which gives i = 9, month =
                    // 2 (March, 0-based) and day = 1.
                    if (day <= monthTable[i] && day > monthTable[i + 1]) {
                        month = 11 - i;
                        day = day - monthTable[i + 1];
                        break;
                    }
                }
            } else {
                //期望得到的天数大于一年之内的天数
                year++;
                count = monthTable[0];
                day = day - monthTable[0];
            }
        } while (!leap && count == 365 || leap && count == 366);
        // Only the hour uses local, because the offset is whole hours and cannot change minutes,
        // seconds or millis.
        long hour = Math.floorMod(local, DAY) / HOUR;
        long minute = Math.floorMod(utc0, HOUR) / MINUTE;
        long second = Math.floorMod(utc0, MINUTE) / SECOND;
        long milli = Math.floorMod(utc0, SECOND);

        this.year = year;
        // The loop counts months from 0, so one is added here to make them 1-based.
        this.month = month + 1;
        this.day = day;
        this.hour = (int) hour;
        this.minute = (int) minute;
        this.second = (int) second;
        this.milli = (int) milli;
    }

    /**
     * 根据{@code year}  {@code month} {@code day} {@code hour} {@code minute} {@code second} 生成默认时间区为 {@link TimeZone#getDefault() }的日期对象
     *
     * @param year   年
     * @param month  月 [1-12]
     * @param day    日
     * @param hour   小时
     * @param minute 分钟
     * @param second 秒
     */
    public FastDate(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0, TimeZone.getDefault());
    }

    /**
     * 根据{@code year}  {@code month} {@code day} {@code hour} {@code minute} {@code second} 生成默认时间区为 {@link TimeZone#getDefault() }的日期对象
     *
     * @param year   年
     * @param month  月 [1-12]
     * @param day    日
     * @param hour   小时
     * @param minute 分钟
     * @param second 秒
     * @param milli  毫秒
     */
    public FastDate(int year, int month, int day, int hour, int minute, int second, int milli) {
        this(year, month, day, hour, minute, second, milli, TimeZone.getDefault());
    }

    /**
     * 根据{@code year}  {@code month} {@code day} {@code hour} {@code minute} {@code second} 生成日期对象
     *
     * @param year     年
     * @param month    月 [1-12]
     * @param day      日
     * @param hour     小时
     * @param minute   分钟
     * @param second   秒
     * @param milli    毫秒
     * @param timeZone 时区
     */
    public FastDate(int year, int month, int day, int hour, int minute, int second, int milli, TimeZone timeZone) {
        this(year, month, day, hour, minute, second, milli, (int) (timeZone.getRawOffset() / HOUR));
    }

    /**
     * 根据{@code year}  {@code month} {@code day} {@code hour} {@code minute} {@code second} 生成日期对象
     *
     * @param year     年
     * @param month    月 [1-12]
     * @param day      日
     * @param hour     小时
     * @param minute   分钟
     * @param second   秒
     * @param milli    毫秒
     * @param timeZone 时区
     */
    public FastDate(int year, int month, int day, int hour, int minute, int second, int milli, int timeZone) {
        // getUTC0 validates the fields and converts them to millis, and the millis constructor
        // then derives every field again from utc0.
        this(getUTC0(year, month, day, hour, minute, second, milli, timeZone), timeZone);
    }

    /**
     * 根据{@code dateStyle} {@link DateStyle}格式化日期
     *
     * @param dateStyle 日期样式
     * @return 日期字符串
     */
    public String toString(DateStyle dateStyle) {
        // A new formatter is created on each call.
        return new FastDateFormat().format(this, dateStyle);
    }

    /**
     * 获取毫秒值
     *
     * @return 毫秒值
     */
    public long getTime() {
        return utc0;
    }

    /**
     * 获取日期对象
     *
     * @return java.util.Date
     */
    public Date toDate() {
        return new Date(utc0);
    }

    /**
     * 按照{@code FILE_FORMAT3} 模式输出日期字符串
     *
     * @return
     */
    @Override
    public String toString() {
        // FILE_FORMAT3 gives yyyyMMddHHmmss with no separators.
        return new FastDateFormat().format(this, DateStyle.FILE_FORMAT3);
    }

    /**
     * Folds the high and low halves of utc0, matching equals.
     */
    @Override
    public int hashCode() {
        return (int) utc0 ^ (int) (utc0 >> 32);
    }

    /**
     * 比较两个日期大小
     *
     * @param another 待比较对象
     * @return 返回1是前>后, 0是前=后, 否则是前<后
     */
    @Override
    public int compareTo(FastDate another) {
        return utc0 < another.utc0 ? -1 : (utc0 == another.utc0 ? 0 : 1);
    }

    /**
     * The same instant in different zones is equal, because timeZone is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FastDate)) {
            return false;
        }
        FastDate another = (FastDate) obj;
        return utc0 == another.utc0;
    }


    /**
     * Gregorian rule: 1900 is not a leap year and 2000 is.
     */
    public static boolean isLeapYear(int year) {
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取某年某月的最后一天
     *
     * @param year  年
     * @param month 月[1-12]
     * @return 该月最后一天
     */
    public static int getLastDayOfMonth(int year, int month) {
        // month must be 1-12. Only February depends on the year.
        int maxDay = 31;
        int monthIndex = month - 1;
        if (month == 2) {
            boolean yearLeap = isLeapYear(year);
            if (monthIndex > -1 && monthIndex < 12) {
                if (yearLeap) {
                    maxDay = MONTHS_DAY_LEAP[monthIndex];
                } else {
                    maxDay = MONTHS_DAY[monthIndex];
                }
            }
        } else {
            maxDay = MONTHS_DAY[monthIndex];
        }
        return maxDay;
    }

    /**
     * 获取从零时区0时到指定的{@code year}  {@code month} {@code day} {@code hour} {@code minute} {@code second}的毫秒值
     *
     * @param year     年
     * @param month    月[1-12]
     * @param day      日
     * @param hour     小时
     * @param minute   分钟
     * @param second   秒
     * @param milli    毫秒
     * @param timeZone 时区
     * @return 毫秒值
     */
    public static long getUTC0(int year, int month, int day, int hour, int minute, int second, int milli, TimeZone timeZone) {
        return getUTC0(year, month, day, hour, minute, second, milli, (int) (timeZone.getRawOffset() / HOUR));
    }

    /**
     * 获取从零时区0时到指定的{@code year}  {@code month} {@code day} {@code hour} {@code minute} {@code second}的毫秒值
     *
     * @param year     年
     * @param month    月[1-12]
     * @param day      日
     * @param hour     小时
     * @param minute   分钟
     * @param second   秒
     * @param milli    毫秒
     * @param timeZone 时区
     * @return 毫秒值
     */
    public static long getUTC0(int year, int month, int day, int hour, int minute, int second, int milli, int timeZone) {
        // Each field is range-checked before any arithmetic. The day limit follows the month, and
        // February follows the leap year.
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("illegal month \"" + month + "\"");
        }
        int maxDay = 31;
        int monthIndex = month - 1;
        boolean yearLeap = false;
        if (monthIndex > -1 && monthIndex < 12) {
            yearLeap = isLeapYear(year);
            if (yearLeap)
                maxDay = MONTHS_DAY_LEAP[monthIndex];
            else
                maxDay = MONTHS_DAY[monthIndex];
        }
        if (day < 1 || day > maxDay) {
            if (month == 2) {
                throw new IllegalArgumentException("illegal day \"" + day + "\", cause year \"" + year + "\" " + (yearLeap ? " is leap, max is 29 " : "is non leap year, max is 28"));
            } else {
                throw new IllegalArgumentException("illegal day \"" + day + "\", cause month \"" + month + "\" max is " + maxDay);
            }
        }
        if (hour < 0 || hour > 23) {
            throw new IllegalArgumentException("illegal hour \"" + hour + "\"");
        }
        if (minute < 0 || minute > 59) {
            throw new IllegalArgumentException("illegal minute \"" + minute + "\"");
        }
        if (second < 0 || second > 59) {
            throw new IllegalArgumentException("illegal second \"" + second + "\"");
        }
        if (milli < 0 || milli > 999) {
            throw new IllegalArgumentException("illegal milli \"" + milli + "\"");
        }
        int year0 = 1970;
        long time0 = 0;
        // Adds 365 or 366 days for each whole year from 1970 up to year - 1, or subtracts them
        // for each year from year up to 1969, so the cost grows with the distance from 1970.
        while (year0 < year) {
            boolean leap = isLeapYear(year0++);
            if (leap) {
                time0 = time0 + DAY * 366;
            } else {
                time0 = time0 + DAY * 365;
            }
        }
        while (year0 > year) {
            time0 = time0 - DAY * (isLeapYear(--year0) ? 366 : 365);
        }
        // Index 13 - month picks the days before the month. March gives index 10, which is 59 days
        // (60 in a leap year). January gives 13, which falls outside 0-11 and adds nothing.
        int daysBeforeIndex = 13 - month;
        if (daysBeforeIndex > -1 && daysBeforeIndex < 12) {
            boolean leap = isLeapYear(year);
            if (leap)
                time0 = time0 + DAY * MONTHS_LEAP[daysBeforeIndex];
            else
                time0 = time0 + DAY * MONTHS[daysBeforeIndex];
        }

        time0 = time0 + (day - 1) * DAY;

        // Subtracting the zone turns local time into UTC. For example, hour 8 in zone 8 adds 0
        // hours.
        time0 = time0 + (hour - timeZone) * HOUR;
        time0 = time0 + minute * MINUTE;
        time0 = time0 + second * SECOND;
        time0 = time0 + milli;
        return time0;
    }

    public long getUtc0() {
        return utc0;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getMilli() {
        return milli;
    }
}
