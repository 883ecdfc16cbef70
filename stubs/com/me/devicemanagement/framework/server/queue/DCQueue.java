package com.me.devicemanagement.framework.server.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for DCQueue of the host's device-management framework: a named queue that hands each
 * item, in the order added, to the processor bound to the queue's name, on the queue's own thread.
 */
public class DCQueue {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    private final String name;
    private final DCQueueDataProcessor processor;
    private final ExecutorService thread;

    DCQueue(final String name, final DCQueueDataProcessor processor) {
        this.name = name;
        this.processor = processor;
        this.thread = Executors.newSingleThreadExecutor(r -> {
            final Thread t = new Thread(r, "host-queue-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    /** Queues the item; the processor gets it after the items queued before it. */
    public void addToQueue(DCQueueData data) {
        LOGGER.log(Level.FINE, "Queue {0}: item {1} added", new Object[]{this.name, data.fileName});
        this.thread.submit(() -> {
            try {
                this.processor.processData(data);
            } catch (RuntimeException | LinkageError ex) {
                LOGGER.log(Level.SEVERE, "Queue " + this.name + ": item " + data.fileName + " failed", ex);
            }
        });
    }

    void stop() {
        this.thread.shutdownNow();
    }
}
