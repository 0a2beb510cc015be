package com.belravex.utils;

import com.belravex.time.DateStyle;
import com.belravex.time.FastDate;
import com.belravex.time.FastDateFormat;

import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具
 */
public final class DateUtils {
    /**
     * Pattern letters of the fields, in the order of the arguments of FastDate.getUTC0.
     */
    private static final String FIELDS = "yMdHmsS";

    private DateUtils() {
    }

    /**
     * 按照日期样式格式化日期
     *
     * @param date      日期
     * @param dateStyle 日期样式
     * @return 日期字符串
     */
    public static String formatJavaDate2String(Date date, DateStyle dateStyle) {
        return FastDateFormat.getInstance().format(date, dateStyle);
    }

    /**
     * 将任一日期样式的字符串解析为日期, 时区规则与FastDate相同
     *
     * @param text 日期字符串
     * @return 日期
     */
    public static Date toDate(String text) {
        for (DateStyle dateStyle : DateStyle.values()) {
            String pattern = dateStyle.getFormat();
            if (pattern.length() != text.length()) {
                continue;
            }
            // Fields absent from the pattern keep 1970-01-01 00:00:00.000.
            int[] fields = {1970, 1, 1, 0, 0, 0, 0};
            int i = 0;
            for (; i < pattern.length(); i++) {
                char p = pattern.charAt(i);
                char c = text.charAt(i);
                int field = FIELDS.indexOf(p);
                if (field < 0 ? c != p : c < '0' || c > '9') {
                    break;
                }
                if (field > -1) {
                    // The first digit of a field replaces its default.
                    int before = i > 0 && pattern.charAt(i - 1) == p ? fields[field] * 10 : 0;
                    fields[field] = before + (c - '0');
                }
            }
            if (i == pattern.length()) {
                return new Date(FastDate.getUTC0(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], TimeZone.getDefault()));
            }
        }
        throw new IllegalArgumentException("不支持的日期格式" + text);
    }
}
