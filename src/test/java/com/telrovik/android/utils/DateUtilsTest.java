/*
 * Checks DateUtils conversions between epoch values, display strings and parsed dates, with the
 * default zone pinned to UTC+8 so that every expected string is local time there.
 */
package com.telrovik.android.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** DateUtils, in the app's home time zone. */
public class DateUtilsTest {

    private TimeZone saved;
    private static final long NOON_UTC_DEC_20 = 1797768000L;

    @Before
    public void beijingTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void formatDateTakesTenDigitsAsSecondsAndZeroAsEmpty() {
        assertEquals("2026-12-20", DateUtils.formatDate(NOON_UTC_DEC_20));
        assertEquals("2026-12-20", DateUtils.formatDate(NOON_UTC_DEC_20 * 1000L));
        // A nine-digit value is read as milliseconds, about 11.6 days after the epoch, and not as
        // seconds.
        assertEquals("1970-01-12", DateUtils.formatDate(999999999L));
        assertEquals("", DateUtils.formatDate(0));
        assertEquals("2026-12-20", DateUtils.formatTimestampDate("" + NOON_UTC_DEC_20));
        assertEquals("", DateUtils.formatTimestampDate(""));
    }

    @Test
    public void secondsTextFormatsAndSplits() {
        // Noon UTC is 20:00 at UTC+8, which is why the times here read 20:00.
        assertEquals("20:00", DateUtils.formatTime("" + NOON_UTC_DEC_20));
        assertEquals("2026-12-20 20:00:00", DateUtils.formatDateTime("" + NOON_UTC_DEC_20));
        assertArrayEquals(new String[]{"2026", "12", "20", "20", "00", "00"},
                DateUtils.splitChineseDateTime("" + NOON_UTC_DEC_20));
        assertEquals("星期日", DateUtils.getWeekdayFromSeconds("" + NOON_UTC_DEC_20));
        assertEquals("12月20日  周日  20:00", DateUtils.formatMonthDayWeekTime(NOON_UTC_DEC_20 * 1000L));
    }

    @Test
    public void parsingGivesLocalMidnightOrZero() {
        // Local midnight is 20 hours before the noon-UTC constant: 1797768000 − 72000 = 1797696000
        // seconds, given here in milliseconds. Unparseable text gives 0 rather than an exception.
        assertEquals(1797696000000L, DateUtils.parseDateToMillis("2026-12-20"));
        assertEquals(0L, DateUtils.parseDateToMillis("not a date"));
        assertEquals(1797696000000L, DateUtils.truncateToDay(NOON_UTC_DEC_20 * 1000L).getTime());
    }

    @Test
    public void dateTextParsesToWholeSeconds() {
        // Both methods return whole seconds as text, not milliseconds.
        assertEquals("1797696000", DateUtils.chineseDateToTimestamp("2026年12月20日"));
        assertEquals("478454400", DateUtils.parseToSeconds("1985-03-01", "yyyy-MM-dd"));
    }
}
