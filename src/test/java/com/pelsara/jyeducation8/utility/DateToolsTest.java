/*
 * Checks DateTools' day and minute differences on "yyyy/MM/dd" and "yyyy/MM/dd HH:mm:ss" strings,
 * and that empty, null or wrongly formatted input gives 0.
 */
package com.pelsara.jyeducation8.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateToolsTest {

    @Test
    public void daysAndMinutesBetweenStoredDates() {
        // Counts across a year boundary: 31 December to 1 January is 1 day.
        assertEquals(1, DateTools.getIntervalDays("2026/12/31", "2027/01/01"));
        // Today's date formatted from the current time must match getCurrentDate, giving 0.
        assertEquals(0, DateTools.getIntervalDays(DateTools.getFormatDate(DateTools.getDateObj(DateTools.getCurrentTime())),
                DateTools.getCurrentDate()));
        // the update window: days from the first start to the end date
        assertEquals(10, DateTools.getDiffDays("2027/01/11", "2027/01/01"));
        // The sign follows argument order: the first date minus the second.
        assertEquals(-10, DateTools.getDiffDays("2027/01/01", "2027/01/11"));
        // 23:00:00 to 00:30:59 the next day is 90 minutes 59 seconds; the expected 90 shows that
        // leftover seconds are dropped.
        assertEquals(90, DateTools.getDiffMinute("2027/01/01 23:00:00", "2027/01/02 00:30:59"));
    }

    @Test
    public void unreadableDatesCountAsNoTime() {
        assertEquals(0, DateTools.getDiffDays("", "2027/01/01"));
        assertEquals(0, DateTools.getIntervalDays(null, "2027/01/01"));
        // Dashes instead of slashes, and no time part, make the first date unreadable.
        assertEquals(0, DateTools.getDiffMinute("2027-01-01", "2027/01/01 00:10:00"));
    }
}
