package com.me.devicemanagement.framework.server.eventlog;

import java.util.HashMap;

/**
 * Stand-in for DCEventLogUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCEventLogUtil {
    public static DCEventLogUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addEvent(int arg0, String arg1, HashMap arg2, String arg3, String arg4, boolean arg5, Long arg6) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addEventLogEntry(int arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
