package com.me.devicemanagement.framework.start.util;

/**
 * Stand-in for DateTime of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DateTime {
    public static String longdateToString(Long arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
