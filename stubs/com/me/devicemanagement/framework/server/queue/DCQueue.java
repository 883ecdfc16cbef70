package com.me.devicemanagement.framework.server.queue;

/**
 * Stand-in for DCQueue of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCQueue {
    public void addToQueue(DCQueueData arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
