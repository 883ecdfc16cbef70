package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for Utils of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class Utils {
    public static Object getEventTime(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getTime(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
