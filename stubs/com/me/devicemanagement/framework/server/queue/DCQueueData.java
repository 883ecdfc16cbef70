package com.me.devicemanagement.framework.server.queue;

/**
 * Stand-in for DCQueueData of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCQueueData {
    public DCQueueData() {
    }

    public Long customerID;

    public String fileName;

    public long postTime;

    public String queueData;

    public Object queueExtnTableData;
}
