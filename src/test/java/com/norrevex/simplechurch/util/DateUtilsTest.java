/*
 * Checks DateUtils conversions between the server's yyyy-MM-dd text, Calendar values and display
 * strings, with MM/dd/yyyy as the display format when no pattern is given. Missing or malformed
 * input has to give an empty string or null.
 */
package com.norrevex.simplechurch.util;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The date formats the server and the screens use, through DateUtils. */
public class DateUtilsTest {

    @Test
    public void serverAndDisplayFormats() {
        Calendar march14 = DateUtils.getCalendarDate("2001-03-14");
        assertEquals(2001, march14.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, march14.get(Calendar.MONTH));
        assertEquals(14, march14.get(Calendar.DAY_OF_MONTH));
        // With no pattern, getDateString writes MM/dd/yyyy.
        assertEquals("03/14/2001", DateUtils.getDateString(march14));
        assertEquals("2001-03-14", DateUtils.getDateString(march14, "yyyy-MM-dd"));
        assertEquals("0314", DateUtils.getDateString(march14, "MMdd"));

        // The one-argument getFormattedDate reads yyyy-MM-dd and writes MM/dd/yyyy.
        assertEquals("03/14/2001", DateUtils.getFormattedDate("2001-03-14"));
        assertEquals("03/14", DateUtils.getFormattedDate("2001-03-14", "MM/dd"));
        assertEquals("March 14", DateUtils.getFormattedDate("2001-03-14", "MMMM d"));

        // The pattern tells getCalendarDate how to read the text, here month first.
        Calendar typed = DateUtils.getCalendarDate("12/31/1999", "MM/dd/yyyy");
        assertEquals("1999-12-31", DateUtils.getDateString(typed, "yyyy-MM-dd"));
        // A pattern with no year still keeps the month and day, so June 05 comes back unchanged.
        Calendar anniversary = DateUtils.getCalendarDate("June 05", "MMMM dd");
        assertEquals("June 05", DateUtils.getDateString(anniversary, "MMMM dd"));

        // Missing or malformed dates give nothing rather than a wrong date.
        assertEquals("", DateUtils.getFormattedDate(null));
        assertEquals("", DateUtils.getFormattedDate(""));
        // February 30 does not exist, so the reading is strict enough to reject it instead of
        // rolling over to 03/02.
        assertEquals("", DateUtils.getFormattedDate("2001-02-30", "MM/dd"));
        // Day-first text does not fit the default yyyy-MM-dd reading, so it gives an empty string.
        assertEquals("", DateUtils.getFormattedDate("14/03/2001"));
        assertNull(DateUtils.getCalendarDate("not a date"));
        assertEquals("", DateUtils.getDateString(null));
        // 2024 is a leap year, so February 29 formats as given.
        assertEquals("02/29/2024", DateUtils.getDateString(new GregorianCalendar(2024, Calendar.FEBRUARY, 29)));
    }
}
