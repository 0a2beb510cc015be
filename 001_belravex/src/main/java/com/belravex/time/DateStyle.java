package com.belravex.time;

/**
 * 日期样式
 * <p>
 * Each style carries its pattern in SimpleDateFormat letters, of the same shape and length as
 * the text that FastDateFormat prints for it.
 */
public enum DateStyle {
    MILLI_FORMAT1("yyyy-MM-dd HH:mm:ss,SSS"),
    MILLI_FORMAT2("HH:mm:ss,SSS"),
    SECOND_FORMAT1("yyyy-MM-dd HH:mm:ss"),
    SECOND_FORMAT2("yyyy/MM/dd HH:mm:ss"),
    SECOND_FORMAT3("HH:mm:ss"),
    SECOND_FORMAT4("yyyy/MM/dd HH/mm/ss/"),
    MINUTE_FORMAT1("yyyy-MM-dd HH:mm"),
    MINUTE_FORMAT2("yyyy/MM/dd HH:mm"),
    DAY_FORMAT1("yyyy-MM-dd"),
    DAY_FORMAT2("yyyy/MM/dd"),
    FILE_FORMAT1("yyyy-MM-dd_HH-mm-ss"),
    FILE_FORMAT2("yyyyMMddHHmmssSSS"),
    FILE_FORMAT3("yyyyMMddHHmmss"),
    FILE_FORMAT4("yyyyMMddHHmm"),
    FILE_FORMAT5("yyyyMMddHH"),
    FILE_FORMAT6("yyyyMMdd"),
    CHINESE_FORMAT1("yyyy年MM月dd日 HH时mm分ss秒"),
    CHINESE_FORMAT2("yyyy年MM月dd日"),
    CHINESE_FORMAT3("HH时mm分ss秒");

    /**
     * 日期格式
     */
    private final String format;

    DateStyle(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    /**
     * 按照日期格式或样式名称查找日期样式
     *
     * @param text          日期格式(如 yyyy-MM-dd)或样式名称(如 DAY_FORMAT1)
     * @param throwIfAbsent 找不到时是否报错
     * @return 日期样式, 找不到且不报错时为null
     */
    public static DateStyle of(String text, boolean throwIfAbsent) {
        for (DateStyle dateStyle : values()) {
            if (dateStyle.format.equals(text) || dateStyle.name().equals(text)) {
                return dateStyle;
            }
        }
        if (throwIfAbsent) {
            throw new IllegalArgumentException("无效的日期样式" + text);
        }
        return null;
    }
}
