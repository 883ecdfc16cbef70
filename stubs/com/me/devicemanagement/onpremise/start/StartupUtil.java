package com.me.devicemanagement.onpremise.start;

/**
 * Stand-in for StartupUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class StartupUtil {
    public static String dcProductArch() {
        throw new UnsupportedOperationException("not written yet");
    }
}
