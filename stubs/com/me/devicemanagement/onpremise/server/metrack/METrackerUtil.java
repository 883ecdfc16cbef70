package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Properties;

/**
 * Stand-in for METrackerUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class METrackerUtil {
    public static void addOrUpdateMETrackParams(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Properties getMETrackParams(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void incrementMETrackParams(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void incrementMETrackParams(String arg0, int arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
