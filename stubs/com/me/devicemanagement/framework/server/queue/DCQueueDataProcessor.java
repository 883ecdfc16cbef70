package com.me.devicemanagement.framework.server.queue;

/**
 * Stand-in for DCQueueDataProcessor of the host's device-management framework: the processor a
 * queue hands each of its items to (the binding of queue to processor class is the host's
 * configuration, conf/host-plugins.properties).
 */
public abstract class DCQueueDataProcessor {

    public DCQueueDataProcessor() {
    }

    /** Processes one item of the queue. */
    public abstract void processData(DCQueueData qData);
}
