package com.me.devicemanagement.framework.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Utils of the host's device-management framework: times as the console shows them
 * (in the server's time zone).
 */
public class Utils {

    /** The time of an event, e.g. "Dec 17, 2026 04:12 AM"; "--" for none. */
    public static Object getEventTime(final Long time) {
        return time == null ? "--" : new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(new Date(time));
    }

    /** A time with its seconds, e.g. "Dec 17, 2026 04:12:50 AM"; "--" for none. */
    public static Object getTime(final Long time) {
        return time == null ? "--" : new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.US).format(new Date(time));
    }
}
