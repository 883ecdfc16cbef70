package com.me.devicemanagement.framework.server.queue;

/**
 * Stand-in for DCQueueHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCQueueHandler {
    public static DCQueue getQueue(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
