/*
 * Builds the timestamps that bound whole days, months and years, and formats timestamps as text.
 * Every public day helper goes through day(), begin() or end(). day() turns a year, month and day
 * into a calendar at midnight. begin() and end() copy a calendar and pin its time to the first or
 * last millisecond of that day. The month and year helpers then wrap the result with dateMap, so
 * callers get the text and the timestamp of the same instant.
 */
package com.selretix.clothjxc.mytool;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Dates for labels and for query ranges, in the device's time zone. Months are 0-based as in
 * Calendar and DatePickerDialog. A day begins at 00:00:00.000 and ends at 23:59:59.999. The
 * month and year helpers return a map with "string" (the date as yyyy-MM-dd) and "timestamp".
 */
public class DateTimeUtil {

    private static final String DATE = "yyyy-MM-dd";

    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe, so no
     * instance is ever shared between threads.
     */
    private static String format(String pattern, Timestamp timestamp) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(timestamp);
    }

    /** yyyy-MM-dd */
    public static String getStrTimeStamp(Timestamp timestamp) {
        return format(DATE, timestamp);
    }

    /** yyyy-MM-dd HH:mm */
    public static String getStrTimeStampMinute(Timestamp timestamp) {
        return format("yyyy-MM-dd HH:mm", timestamp);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getStrTimeStampSecond(Timestamp timestamp) {
        return format("yyyy-MM-dd HH:mm:ss", timestamp);
    }

    /** The picked day as yyyy-MM-dd. */
    public static String getStrHistoryDate(int year, int month, int day) {
        // Any time within the day formats to the same yyyy-MM-dd text, so the start of the day is
        // used only to get a Timestamp to format.
        return getStrTimeStamp(getHistoryDateBegin(year, month, day));
    }

    public static Timestamp getCurrentDate() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Timestamp getCurrentDateBegin() {
        // Calendar.getInstance() holds the current instant in the default time zone; begin keeps
        // its date and sets the time to 00:00:00.000.
        return begin(Calendar.getInstance());
    }

    public static Timestamp getCurrentDateEnd() {
        return end(Calendar.getInstance());
    }

    /** The end of the day 15 days after today. */
    public static Timestamp getCurrentDateAdd15End() {
        Calendar calendar = Calendar.getInstance();
        // add carries over month and year ends, e.g. 20 December plus 15 days is 4 January of the
        // next year.
        calendar.add(Calendar.DAY_OF_MONTH, 15);
        return end(calendar);
    }

    /** The end of the day that lies days after the calendar's day. */
    public static Timestamp getDateAddDaysEnd(Calendar calendar, Integer days) {
        // Cloned so the caller's calendar keeps its date. days is unboxed, so null throws
        // NullPointerException, and a negative count moves back in time.
        Calendar c = (Calendar) calendar.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return end(c);
    }

    public static Timestamp getHistoryDateBegin(int year, int month, int day) {
        return begin(day(year, month, day));
    }

    public static Timestamp getHistoryDateEnd(int year, int month, int day) {
        return end(day(year, month, day));
    }

    /** The end of the picked day, for the end of a coupon's validity. */
    public static Timestamp getHistoryDateEndCoupon(int year, int month, int day) {
        return end(day(year, month, day));
    }

    /** The first day of the timestamp's month, from its beginning. */
    public static Map<String, Object> getFirstOfMonth(Timestamp timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp.getTime());
        // Moving to day 1 keeps the month and year, and begin resets the time afterwards.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return dateMap(begin(calendar));
    }

    /** The last day of the timestamp's month, to its end. */
    public static Map<String, Object> getLastOfMonth(Timestamp timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp.getTime());
        // getActualMaximum gives the length of that very month, e.g. 29 for February 2024 and 28
        // for February 2023.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dateMap(end(calendar));
    }

    /** 1 January of this year, from its beginning. */
    public static Map<String, Object> getCurrYearFirst() {
        Calendar calendar = Calendar.getInstance();
        return dateMap(begin(day(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1)));
    }

    /** 31 December of this year, to its end. */
    public static Map<String, Object> getCurrYearLast() {
        Calendar calendar = Calendar.getInstance();
        return dateMap(end(day(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 31)));
    }

    /**
     * clear() zeroes every field, including the milliseconds that getInstance() took from the
     * clock, so the result is exactly midnight. Calendar is lenient by default, so an out-of-range
     * day rolls over, e.g. (2023, Calendar.APRIL, 31) gives 1 May 2023.
     */
    private static Calendar day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    private static Timestamp begin(Calendar calendar) {
        // Working on a clone leaves the caller's calendar untouched, so the same calendar can feed
        // both begin and end.
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Timestamp(c.getTimeInMillis());
    }

    private static Timestamp end(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return new Timestamp(c.getTimeInMillis());
    }

    private static Map<String, Object> dateMap(Timestamp timestamp) {
        Map<String, Object> map = new HashMap<>();
        map.put("string", getStrTimeStamp(timestamp));
        map.put("timestamp", timestamp);
        return map;
    }
}
