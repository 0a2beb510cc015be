/*
 * Checks FastDate's conversion between epoch milliseconds and calendar fields at a given hour
 * offset, in both directions, across a leap day, a year end and dates before 1970. It also checks
 * that impossible fields are refused and how the shared FastDateFormat instance formats dates.
 */
package com.belravex.time;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FastDateTest {

    @Test
    void fieldsFromMillisAndBack() {
        // 2024-02-29 16:04:05.123 in zone +8
        FastDate leapDay = new FastDate(1709193845123L, 8);
        assertArrayEquals(new int[]{2024, 2, 29, 16, 4, 5, 123}, fields(leapDay));
        // getUTC0 works in the other direction: the local fields at offset +8 give back the same
        // milliseconds, because 16:04 at +8 is 08:04 UTC.
        assertEquals(1709193845123L, FastDate.getUTC0(2024, 2, 29, 16, 4, 5, 123, 8));
        // 2023-12-31 23:59:59.999 in zone -5
        long yearEnd = 1704085199999L;
        assertArrayEquals(new int[]{2023, 12, 31, 23, 59, 59, 999}, fields(new FastDate(yearEnd, -5)));
        assertEquals(yearEnd, new FastDate(2023, 12, 31, 23, 59, 59, 999, -5).getTime());
        // before 1970: 1969-07-20 20:17:40.000 in zone 0, and the last milli of 1969 in zone +1
        assertEquals(-14182940000L, FastDate.getUTC0(1969, 7, 20, 20, 17, 40, 0, 0));
        assertArrayEquals(new int[]{1969, 7, 20, 20, 17, 40, 0}, fields(new FastDate(-14182940000L, 0)));
        // -3600001 ms is 1969-12-31 22:59:59.999 UTC, and adding one hour gives the last
        // millisecond of 1969.
        assertArrayEquals(new int[]{1969, 12, 31, 23, 59, 59, 999}, fields(new FastDate(-3600001L, 1)));
    }

    @Test
    void illegalFieldsAreRefused() {
        // 2023 is not a leap year, so February 29 is refused, as are month 13 and hour 24.
        assertThrows(IllegalArgumentException.class, () -> FastDate.getUTC0(2023, 2, 29, 0, 0, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> FastDate.getUTC0(2024, 13, 1, 0, 0, 0, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> FastDate.getUTC0(2024, 1, 1, 24, 0, 0, 0, 0));
    }

    @Test
    void formatsInStyles() {
        FastDate date = new FastDate(1709193845123L, 8);
        DateFormat format = FastDateFormat.getInstance();
        assertEquals("2024-02-29 16:04:05,123", format.format(date, DateStyle.MILLI_FORMAT1));
        assertEquals("2024/02/29 16/04/05/", format.format(date, DateStyle.SECOND_FORMAT4));
        assertEquals("20240229160405123", format.format(date, DateStyle.FILE_FORMAT2));
        assertEquals("2024年02月29日 16时04分05秒", format.format(date, DateStyle.CHINESE_FORMAT1));
        // toString with no style prints the yyyyMMddHHmmss shape of FILE_FORMAT3.
        assertEquals("20240229160405", date.toString());
    }

    private static int[] fields(FastDate d) {
        return new int[]{d.getYear(), d.getMonth(), d.getDay(), d.getHour(), d.getMinute(), d.getSecond(), d.getMilli()};
    }
}
