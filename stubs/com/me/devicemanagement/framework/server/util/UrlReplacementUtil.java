package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for UrlReplacementUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class UrlReplacementUtil {
    public static String replaceUrlAndAppendTrackCode(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
