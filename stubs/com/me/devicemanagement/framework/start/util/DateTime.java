package com.me.devicemanagement.framework.start.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for DateTime of the host's device-management framework: dates as text.
 */
public class DateTime {

    /** The time (milliseconds since 1970) in the SimpleDateFormat pattern, in the server's time zone; "--" for none. */
    public static String longdateToString(final Long time, final String pattern) {
        if (time == null) {
            return "--";
        }
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
