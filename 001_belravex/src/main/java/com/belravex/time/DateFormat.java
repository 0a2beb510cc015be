package com.belravex.time;

import java.util.Date;

/**
 * Formats an instant, given as millis, Date or FastDate, in a chosen DateStyle layout.
 */
public interface DateFormat {

    /**
     * 按照指定的日期格式将毫秒值格式化为字符串
     * @param millis 毫秒值
     * @param dateStyle 日期格式
     * @return 格式化的日期字符串
     */
    String format(long millis, DateStyle dateStyle);

    String format(Date date, DateStyle dateStyle);

    /**
     * 按照指定的日期格式将日期对象格式化为字符串
     * @param fastDate 日期对象
     * @param dateStyle 日期格式
     * @return 格式化的日期字符串
     */
    String format(FastDate fastDate, DateStyle dateStyle);

}
