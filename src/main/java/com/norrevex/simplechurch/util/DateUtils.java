package com.norrevex.simplechurch.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The server sends and takes dates as "yyyy-MM-dd"; the app shows them as "MM/dd/yyyy".
 */
public class DateUtils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd";
    private static final String DISPLAY_FORMAT = "MM/dd/yyyy";

    public static Calendar getCalendarDate(String serverDate) {
        return getCalendarDate(serverDate, SERVER_FORMAT);
    }

    /**
     * Returns null when the value is null, empty or does not match the pattern.
     */
    public static Calendar getCalendarDate(String value, String pattern) {
        Date date = parse(value, pattern);
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String getDateString(Calendar calendar) {
        return getDateString(calendar, DISPLAY_FORMAT);
    }

    /**
     * A null calendar gives "".
     */
    public static String getDateString(Calendar calendar, String pattern) {
        if (calendar == null) return "";
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    public static String getFormattedDate(String serverDate) {
        return getFormattedDate(serverDate, DISPLAY_FORMAT);
    }

    /**
     * Reformats a server date with the given pattern, e.g. "2001-03-14" with "MM/dd" gives
     * "03/14". A null, empty or unparseable date gives "".
     */
    public static String getFormattedDate(String serverDate, String pattern) {
        Date date = parse(serverDate, SERVER_FORMAT);
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String value, String pattern) {
        if (StringUtils.isNullOrEmpty(value)) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
