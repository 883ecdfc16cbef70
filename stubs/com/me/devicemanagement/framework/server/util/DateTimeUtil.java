package com.me.devicemanagement.framework.server.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Stand-in for DateTimeUtil of the host's device-management framework: dates as text and back,
 * and ranges of days before now.
 */
public class DateTimeUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The time as text in the given SimpleDateFormat pattern. */
    public static String longdateToString(final long time, final String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /** The time of a date written in the given SimpleDateFormat pattern. */
    public static Long dateInLong(final String date, final String format) {
        try {
            return new SimpleDateFormat(format).parse(date).getTime();
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Not a date of the form " + format + ": " + date, ex);
        }
    }

    /**
     * The times the given number of days before now ("toDate") and that many days plus the length
     * before now ("fromDate"); with a length of 0, fromDate equals toDate.
     */
    public static HashMap<String, Long> getDateRangeInTimeStampBetweenNoOfDays(final Integer days, final Integer length) {
        final long now = System.currentTimeMillis();
        final HashMap<String, Long> range = new HashMap<>();
        range.put("toDate", now - days * DAY);
        range.put("fromDate", now - (days + length) * DAY);
        return range;
    }
}
