package com.me.devicemanagement.framework.server.queue;

/**
 * Stand-in for DCQueueDataProcessor of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCQueueDataProcessor {
    public DCQueueDataProcessor() {
    }
}
