package com.me.devicemanagement.framework.server.queue;

/**
 * Stand-in for DCQueueData of the host's device-management framework: one item of a queue, the
 * data (text) with the customer, its file name and the time it was posted.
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
