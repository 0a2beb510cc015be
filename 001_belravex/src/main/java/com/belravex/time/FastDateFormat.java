/*
 * Turns a FastDate, a Date or a millisecond count into text in one of the fixed DateStyle layouts.
 * The Date overload passes its millisecond value to the long overload, which builds a FastDate in
 * the default time zone and hands it to the FastDate overload. That overload picks the layout by
 * testing dateStyle against each style in turn and joins the fields, each zero-padded by fill to a
 * fixed width.
 */
package com.belravex.time;

import java.util.Date;

public class FastDateFormat implements DateFormat {
    /**
     * Shared by getInstance; the formatter keeps no fields, so one instance serves all callers.
     */
    public final static FastDateFormat INSTANCE = new FastDateFormat();

    /**
     * 获取默认的取日期格式化实例
     *
     * @return 默认日期格式化实例
     */
    public final static DateFormat getInstance() {
        return INSTANCE;
    }

    @Override
    public String format(long millis, DateStyle dateStyle) {
        // Goes through FastDate(long), which uses the default zone's raw offset in whole hours, so
        // daylight saving is not applied.
        return format(new FastDate(millis), dateStyle);
    }

    @Override
    public String format(Date date, DateStyle dateStyle) {
        // A null date throws NullPointerException here.
        return format(date.getTime(), dateStyle);
    }

    @Override
    public String format(FastDate fastDate, DateStyle dateStyle) {
        // Styles are matched by reference, one branch per style, so a null style falls through
        // every test to the final else.
        if (dateStyle == DateStyle.MILLI_FORMAT1) {
            return fill(fastDate.year, 4) + "-" + fill(fastDate.month, 2) + "-" + fill(fastDate.day, 2) + " " + fill(fastDate.hour, 2) + ":" + fill(fastDate.minute, 2) + ":" + fill(fastDate.second, 2) + "," + fill(fastDate.milli, 3);
        } else if (dateStyle == DateStyle.MILLI_FORMAT2) {
            // Time only, with the millisecond after a comma.
            return fill(fastDate.hour, 2) + ":" + fill(fastDate.minute, 2) + ":" + fill(fastDate.second, 2) + "," + fill(fastDate.milli, 3);
        } else if (dateStyle == DateStyle.SECOND_FORMAT1) {
            return fill(fastDate.year, 4) + "-" + fill(fastDate.month, 2) + "-" + fill(fastDate.day, 2) + " " + fill(fastDate.hour, 2) + ":" + fill(fastDate.minute, 2) + ":" + fill(fastDate.second, 2);
        } else if (dateStyle == DateStyle.SECOND_FORMAT2) {
            return fill(fastDate.year, 4) + "/" + fill(fastDate.month, 2) + "/" + fill(fastDate.day, 2) + " " + fill(fastDate.hour, 2) + ":" + fill(fastDate.minute, 2) + ":" + fill(fastDate.second, 2);
        } else if (dateStyle == DateStyle.SECOND_FORMAT3) {
            return fill(fastDate.hour, 2) + ":" + fill(fastDate.minute, 2) + ":" + fill(fastDate.second, 2);
        } else if (dateStyle == DateStyle.SECOND_FORMAT4) {
            // Separates the time parts with slashes too and ends with a trailing slash.
            return fill(fastDate.year, 4) + "/" + fill(fastDate.month, 2) + "/" + fill(fastDate.day, 2) + " " + fill(fastDate.hour, 2) + "/" + fill(fastDate.minute, 2) + "/" + fill(fastDate.second, 2) + "/";
        } else if (dateStyle == DateStyle.MINUTE_FORMAT1) {
            return fill(fastDate.year, 4) + "-" + fill(fastDate.month, 2) + "-" + fill(fastDate.day, 2) + " " + fill(fastDate.hour, 2) + ":" + fill(fastDate.minute, 2);
        } else if (dateStyle == DateStyle.MINUTE_FORMAT2) {
            return fill(fastDate.year, 4) + "/" + fill(fastDate.month, 2) + "/" + fill(fastDate.day, 2) + " " + fill(fastDate.hour, 2) + ":" + fill(fastDate.minute, 2);
        } else if (dateStyle == DateStyle.DAY_FORMAT1) {
            return fill(fastDate.year, 4) + "-" + fill(fastDate.month, 2) + "-" + fill(fastDate.day, 2);
        } else if (dateStyle == DateStyle.DAY_FORMAT2) {
            return fill(fastDate.year, 4) + "/" + fill(fastDate.month, 2) + "/" + fill(fastDate.day, 2);
        } else if (dateStyle == DateStyle.FILE_FORMAT1) {
            return fill(fastDate.year, 4) + "-" + fill(fastDate.month, 2) + "-" + fill(fastDate.day, 2) + "_" + fill(fastDate.hour, 2) + "-" + fill(fastDate.minute, 2) + "-" + fill(fastDate.second, 2);
        } else if (dateStyle == DateStyle.FILE_FORMAT2) {
            // Digits only: four for the year, two each for month through second, then three for
            // the millisecond, seventeen in all.
            return fill(fastDate.year, 4) + fill(fastDate.month, 2) + fill(fastDate.day, 2) + fill(fastDate.hour, 2) + fill(fastDate.minute, 2) + fill(fastDate.second, 2) + fill(fastDate.milli, 3);
        } else if (dateStyle == DateStyle.FILE_FORMAT3) {
            return fill(fastDate.year, 4) + fill(fastDate.month, 2) + fill(fastDate.day, 2) + fill(fastDate.hour, 2) + fill(fastDate.minute, 2) + fill(fastDate.second, 2);
        } else if (dateStyle == DateStyle.FILE_FORMAT4) {
            return fill(fastDate.year, 4) + fill(fastDate.month, 2) + fill(fastDate.day, 2) + fill(fastDate.hour, 2) + fill(fastDate.minute, 2);
        } else if (dateStyle == DateStyle.FILE_FORMAT5) {
            return fill(fastDate.year, 4) + fill(fastDate.month, 2) + fill(fastDate.day, 2) + fill(fastDate.hour, 2);
        } else if (dateStyle == DateStyle.FILE_FORMAT6) {
            return fill(fastDate.year, 4) + fill(fastDate.month, 2) + fill(fastDate.day, 2);
        } else if (dateStyle == DateStyle.CHINESE_FORMAT1) {
            // Chinese unit characters follow each field, with a space after the day.
            return fill(fastDate.year, 4) + "年" + fill(fastDate.month, 2) + "月" + fill(fastDate.day, 2) + "日 " + fill(fastDate.hour, 2) + "时" + fill(fastDate.minute, 2) + "分" + fill(fastDate.second, 2) + "秒";
        } else if (dateStyle == DateStyle.CHINESE_FORMAT2) {
            return fill(fastDate.year, 4) + "年" + fill(fastDate.month, 2) + "月" + fill(fastDate.day, 2) + "日";
        } else if (dateStyle == DateStyle.CHINESE_FORMAT3) {
            return fill(fastDate.hour, 2) + "时" + fill(fastDate.minute, 2) + "分" + fill(fastDate.second, 2) + "秒";
        } else {
            // Reached for a null style or any style without a branch above.
            throw new IllegalArgumentException("无效的日期样式!");
        }
    }

    /**
     * Left-pads with zeros up to length for lengths 2 to 4; for example fill(7, 3) gives "007" and
     * fill(42, 4) gives "0042", while a value already as wide or wider, such as fill(12345, 4),
     * comes back unchanged.
     */
    String fill(int in, int length) {
        if (length == 1) {
            return in + "";
        } else if (length == 2) {
            if (in < 10) {
                return "0" + in;
            }
            return in + "";
        } else if (length == 3) {
            if (in < 10) {
                return "00" + in;
            }
            if (in < 100) {
                return "0" + in;
            }
            return in + "";
        } else if (length == 4) {
            if (in < 10) {
                return "000" + in;
            }
            if (in < 100) {
                return "00" + in;
            }
            if (in < 1000) {
                return "0" + in;
            }
            return in + "";
        } else {
            // Length 1 or above 4 gets no padding.
            return in + "";
        }
    }
}
