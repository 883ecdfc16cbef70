package com.me.devicemanagement.onpremise.server.status;

/**
 * Stand-in for SysStatusHandler of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SysStatusHandler {
    public static long getLastStatusCalTime() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getServerName() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static long getServerStartTime() {
        throw new UnsupportedOperationException("not written yet");
    }
}
