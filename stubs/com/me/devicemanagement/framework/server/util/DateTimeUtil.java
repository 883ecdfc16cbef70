package com.me.devicemanagement.framework.server.util;

import java.util.HashMap;

/**
 * Stand-in for DateTimeUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DateTimeUtil {
    public static Object dateInLong(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static HashMap<String,Long> getDateRangeInTimeStampBetweenNoOfDays(Integer arg0, Integer arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object longdateToString(long arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
