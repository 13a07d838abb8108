package com.pelsara.jyeducation8.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates as the app stores them: days as "yyyy/MM/dd" (Constant.DATE_FORMAT), moments as
 * "yyyy/MM/dd HH:mm:ss", save times as milliseconds.
 */
public class DateTools {
    private static final String DATE_FORMAT = "yyyy/MM/dd";
    private static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        // A new formatter each call, as SimpleDateFormat is not thread-safe. Locale.US keeps ASCII
        // digits whatever the device's locale.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String getCurrentDate() {
        return getCurrentDate(DATE_FORMAT);
    }

    public static String getCurrentDate(String pattern) {
        return format(pattern, new Date());
    }

    public static String getCurrentDateTime() {
        return format(DATE_TIME_FORMAT, new Date());
    }

    /**
     * Used for unique names, e.g. "093015123" at 09:30:15.123.
     */
    public static String getHourMinuteSecondMillisecond() {
        return format("HHmmssSSS", new Date());
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static Date getDateObj(long millis) {
        return new Date(millis);
    }

    public static String getFormatDate(Date date) {
        return format(DATE_FORMAT, date);
    }

    /**
     * Whole days from startDate to endDate ("yyyy/MM/dd"); negative when endDate comes first, 0 when
     * either cannot be read.
     */
    public static int getDiffDays(String endDate, String startDate) {
        // The argument order is the reverse of getIntervalDays: end first, then start.
        return (int) getIntervalDays(startDate, endDate);
    }

    /**
     * Whole days from the first date to the second ("yyyy/MM/dd"); 0 when either cannot be read.
     */
    public static long getIntervalDays(String fromDate, String toDate) {
        // Truncated toward zero, so a 23-hour span across a clock change counts as 0 days.
        return TimeUnit.MILLISECONDS.toDays(diffMillis(DATE_FORMAT, fromDate, toDate));
    }

    /**
     * Whole minutes from the first moment to the second ("yyyy/MM/dd HH:mm:ss"); 0 when either
     * cannot be read.
     */
    public static long getDiffMinute(String fromDateTime, String toDateTime) {
        // Truncated: 90 seconds gives 1 minute, and -90 seconds gives -1.
        return TimeUnit.MILLISECONDS.toMinutes(diffMillis(DATE_TIME_FORMAT, fromDateTime, toDateTime));
    }

    private static long diffMillis(String pattern, String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            return format.parse(to).getTime() - format.parse(from).getTime();
        } catch (ParseException | NullPointerException e) {
            Logutil.e("DateTools:" + e.toString());
            return 0;
        }
    }
}
