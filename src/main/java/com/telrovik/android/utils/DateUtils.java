/*
 * Converts between epoch times and date strings in several fixed patterns, some with Chinese date
 * markers, and names the weekday of a time. Each method builds its own SimpleDateFormat, so no
 * formatter state is shared between calls. All of them use the device's default time zone, and
 * many use the default locale. Methods that take a String of seconds parse it and multiply by 1000
 * to get milliseconds. The parse methods divide Date.getTime() by 1000 to return whole seconds.
 * Date parse failures are printed and become null or 0, but number parsing errors from parseInt or
 * parseLong reach the caller.
 */
package com.telrovik.android.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * formatTimestamp, splitDateParts, getWeekdayFromChineseDateTime and getWeekdayFromTimestamp
     * are instance methods and need an instance; every other method is static.
     */
    public DateUtils() {
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Returns midnight at the start of the given day in the default time zone, as milliseconds
     * since the epoch. A failure such as a wrong pattern or null input is caught, and the method
     * returns the initial 0.
     */
    public static long parseDateToMillis(String s) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        long millis = 0L;
        try {
            millis = sdf.parse(s).getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return millis;
    }

    /**
     * Parses a date written with Chinese year, month and day markers and returns midnight of that
     * day in whole seconds, as a decimal string. It returns null when parsing throws.
     */
    public static String chineseDateToTimestamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

        String timestamp = null;
        try {
            Date date = sdf.parse(time);
            timestamp = String.valueOf(date.getTime() / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return timestamp;
    }

    /**
     * DateFormat.format(Object) accepts the boxed Long as epoch milliseconds. The result is
     * two-digit month and day, and it is null only if formatting throws.
     */
    public static String formatMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);

        String fmt = null;
        try {
            fmt = sdf.format(Long.valueOf(time));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fmt;
    }

    /**
     * Accepts an epoch value as text in either seconds or milliseconds and returns its yyyy-MM-dd
     * date. It returns an empty string when StringUtils.isEmpty reports the input empty.
     */
    public static String formatTimestampDate(String timeMills) {
        String result = "";
        if (org.kymjs.kjframe.utils.StringUtils.isEmpty(timeMills)) {
            return result;
        } else {
            // A non-numeric string throws NumberFormatException here, outside any try.
            long date = Long.parseLong(timeMills);
            // values shorter than 13 digits are taken as seconds
            if (String.valueOf(date).length() < 13) {
                // For example, 1700000000 has 10 digits and becomes 1700000000000, while
                // 1700000000000 already has 13 digits and is kept.
                date = 1000L * date;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return formatter.format(Long.valueOf(date));
        }
    }

    /**
     * Works like formatTimestampDate, but from a long, and 0 gives an empty string.
     */
    public static String formatDate(long timeMills) {
        if(timeMills == 0) {
            return "";
        } else {
            String date =String.valueOf(timeMills);
            // 10-digit values are taken as seconds
            if (date.length() == 10) {
                // For example, 1700000000 becomes 1700000000000 ms; a value of any other length is
                // formatted as milliseconds unchanged.
                timeMills = timeMills * 1000L;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return formatter.format(timeMills);
        }

    }

    /**
     * Takes epoch milliseconds and shows month and day with Chinese markers.
     */
    public static String formatChineseMonthDay(long timeMills) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        return formatter.format(Long.valueOf(timeMills));
    }

    public static String getCurrentChineseMonthDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Joins every field with hyphens; timestampStringToSeconds and getWeekdayFromTimestamp read
     * this same pattern back.
     */
    public static String getCurrentTimestampString() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return formatter.format(new Date());
    }

    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Reads the hyphen-joined pattern produced by getCurrentTimestampString and formatTimestamp as
     * local time.
     */
    public static String timestampStringToSeconds(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);

        String timestamp = null;
        try {
            Date date = sdf.parse(time);
            // Whole seconds, e.g. 1700000000123 ms gives "1700000000". Returns null if parsing
            // fails.
            timestamp = String.valueOf(date.getTime() / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return timestamp;
    }

    /**
     * Parses with the caller's pattern. Whole seconds and null on failure work as in
     * timestampStringToSeconds.
     */
    public static String parseToSeconds(String time, String format) {
        // An invalid or null pattern makes this constructor throw outside the try, so that error
        // reaches the caller instead of giving null.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);

        String timestamp = null;
        try {
            Date date = sdf.parse(time);
            timestamp = String.valueOf(date.getTime() / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return timestamp;
    }

    /**
     * This and the following String formatters read the argument as whole epoch seconds. Values
     * beyond Integer.MAX_VALUE (2147483647) throw NumberFormatException. The cast to long before
     * the multiply keeps, for example, 1700000000 * 1000 from overflowing int.
     */
    public static String formatChineseDateTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    public static String formatDateTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    public static String formatSecondsToDate(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    /**
     * The pattern puts two spaces between the date and the time.
     */
    public static String formatChineseDateHourMinute(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    /**
     * A comma separates the date from the time.
     */
    public static String formatSlashDateTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd,HH:mm");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    /**
     * It parses with Long.valueOf rather than Integer.parseInt, so seconds above the int range are
     * accepted.
     */
    public static String formatSlashDate(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        long t = Long.valueOf(time).longValue();
        return formatter.format(new Date(t * 1000L));
    }

    /**
     * Gives only the local hour and minute, with no date.
     */
    public static String formatTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    public static String formatCompactDateTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    public static String formatDateHourMinute(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    /**
     * Takes epoch milliseconds, not seconds. '#' is not a pattern letter, so SimpleDateFormat
     * copies it literally, and then it is replaced by the short weekday for the same instant.
     */
    public static String formatMonthDayWeekTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日  #  HH:mm");
        String fmt = formatter.format(new Date(time));
        return fmt.replaceAll("#", getChineseWeekday(time));
    }

    /**
     * Returns the short 周 form.
     */
    private static String getChineseWeekday(long timestamp) {
        String week = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so one branch always matches.
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        if(i == Calendar.SUNDAY) {
            week = "周日";
        } else if(i == Calendar.MONDAY) {
            week = "周一";
        } else if(i == Calendar.TUESDAY) {
            week = "周二";
        } else if(i == Calendar.WEDNESDAY) {
            week = "周三";
        } else if(i == Calendar.THURSDAY) {
            week = "周四";
        } else if(i == Calendar.FRIDAY) {
            week = "周五";
        } else if(i == Calendar.SATURDAY) {
            week = "周六";
        }

        return week;
    }

    /**
     * Gives the same hyphen-joined output as getCurrentTimestampString, but for a given
     * epoch-seconds string.
     */
    public String formatTimestamp(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    /**
     * Produces the same result as formatSecondsToDate.
     */
    public static String formatSecondsToDay(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        int intTime = Integer.parseInt(time);
        return formatter.format(new Date((long)intTime * 1000L));
    }

    /**
     * The pattern places a marker after each field, so splitting on those markers gives six
     * numeric strings: year, month, day, hour, minute and second. The empty piece after the final
     * marker is dropped by String.split.
     */
    public static String[] splitChineseDateTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        int intTime = Integer.parseInt(time);
        String date = formatter.format(new Date((long)intTime * 1000L));
        return date.split("[年月日时分秒]");
    }

    /**
     * Here the string is milliseconds, not seconds, and the pattern comes from the caller.
     * Non-numeric text or an invalid pattern throws.
     */
    public static String formatWithPattern(String millisString, String format) {
        Long millis = Long.valueOf(millisString);
        Date date = new Date(millis.longValue());
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    /**
     * Splits an already formatted Chinese date-time into its numbers, the same way
     * splitChineseDateTime does.
     */
    public String[] splitDateParts(String dateTime) {
        return dateTime.split("[年月日时分秒]");
    }

    /**
     * Drops the time of day by formatting to yyyy-MM-dd and parsing that back, which gives local
     * midnight of the same day. It returns null if the parse throws.
     */
    public static Date truncateToDay(long timeMills) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(Long.valueOf(timeMills));
        Date today = null;

        try {
            today = sdf.parse(date);
            return today;
        } catch (ParseException ex) {
            ex.printStackTrace();
            return today;
        }
    }

    /**
     * Gives the full weekday name for epoch seconds. The time is formatted and then parsed back
     * with the same pattern before DAY_OF_WEEK is read. If that parse throws, day stays 0, matches
     * no branch, and the method returns null.
     */
    public static String getChineseWeekdayOf(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        int intTime = Integer.parseInt(time);
        String date = formatter.format(new Date((long)intTime * 1000L));
        String week = null;

        int day = 0;
        try {
            Date parsed = formatter.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsed);
            day = cal.get(Calendar.DAY_OF_WEEK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(day == Calendar.SUNDAY) {
            week = "星期日";
        } else if(day == Calendar.MONDAY) {
            week = "星期一";
        } else if(day == Calendar.TUESDAY) {
            week = "星期二";
        } else if(day == Calendar.WEDNESDAY) {
            week = "星期三";
        } else if(day == Calendar.THURSDAY) {
            week = "星期四";
        } else if(day == Calendar.FRIDAY) {
            week = "星期五";
        } else if(day == Calendar.SATURDAY) {
            week = "星期六";
        }

        return week;
    }

    /**
     * Appending "000" turns seconds into the milliseconds that formatWithPattern expects, so
     * "1700000000" becomes "1700000000000". Two spaces and the full weekday follow.
     */
    public static String formatWithPatternAndWeekday(String seconds, String format) {
        return formatWithPattern(seconds+"000", format)+"  "+getWeekdayFromSeconds(seconds);
    }


    /**
     * Does the same lookup as getChineseWeekdayOf but round-trips through the hyphen pattern, and
     * returns null only if the re-parse throws.
     */
    public static String getWeekdayFromSeconds(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        int intTime = Integer.parseInt(time);
        String date = formatter.format(new Date((long)intTime * 1000L));
        String week = null;

        int day = 0;
        try {
            Date parsed = formatter.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsed);
            day = cal.get(Calendar.DAY_OF_WEEK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(day == Calendar.SUNDAY) {
            week = "星期日";
        } else if(day == Calendar.MONDAY) {
            week = "星期一";
        } else if(day == Calendar.TUESDAY) {
            week = "星期二";
        } else if(day == Calendar.WEDNESDAY) {
            week = "星期三";
        } else if(day == Calendar.THURSDAY) {
            week = "星期四";
        } else if(day == Calendar.FRIDAY) {
            week = "星期五";
        } else if(day == Calendar.SATURDAY) {
            week = "星期六";
        }

        return week;
    }

    public static String getCurrentDateTimeMinutes() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date());
    }

    /**
     * Parses the Chinese-marker text directly instead of epoch seconds; unparseable text leaves
     * day at 0 and returns null.
     */
    public String getWeekdayFromChineseDateTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        String week = null;

        int day = 0;
        try {
            Date parsed = formatter.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsed);
            day = cal.get(Calendar.DAY_OF_WEEK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(day == Calendar.SUNDAY) {
            week = "星期日";
        } else if(day == Calendar.MONDAY) {
            week = "星期一";
        } else if(day == Calendar.TUESDAY) {
            week = "星期二";
        } else if(day == Calendar.WEDNESDAY) {
            week = "星期三";
        } else if(day == Calendar.THURSDAY) {
            week = "星期四";
        } else if(day == Calendar.FRIDAY) {
            week = "星期五";
        } else if(day == Calendar.SATURDAY) {
            week = "星期六";
        }

        return week;
    }

    /**
     * Reads the hyphen pattern from getCurrentTimestampString; unparseable text leaves day at 0
     * and returns null.
     */
    public String getWeekdayFromTimestamp(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String week = null;

        int day = 0;
        try {
            Date parsed = formatter.parse(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsed);
            day = cal.get(Calendar.DAY_OF_WEEK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(day == Calendar.SUNDAY) {
            week = "星期日";
        } else if(day == Calendar.MONDAY) {
            week = "星期一";
        } else if(day == Calendar.TUESDAY) {
            week = "星期二";
        } else if(day == Calendar.WEDNESDAY) {
            week = "星期三";
        } else if(day == Calendar.THURSDAY) {
            week = "星期四";
        } else if(day == Calendar.FRIDAY) {
            week = "星期五";
        } else if(day == Calendar.SATURDAY) {
            week = "星期六";
        }

        return week;
    }
}
