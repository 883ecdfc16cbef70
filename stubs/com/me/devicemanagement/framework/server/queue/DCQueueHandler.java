package com.me.devicemanagement.framework.server.queue;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DCQueueHandler of the host's device-management framework: the named queues. The
 * processor of each queue is the class bound to it in the host's plug-in configuration,
 * conf/host-plugins.properties under server.home (queue.&lt;name&gt;=&lt;processor class&gt;).
 * A queue starts on its first use.
 */
public class DCQueueHandler {

    private static final Map<String, DCQueue> QUEUES = new HashMap<String, DCQueue>();

    /** The queue of that name; IllegalArgumentException when no processor is bound to it. */
    public static synchronized DCQueue getQueue(String name) {
        DCQueue queue = QUEUES.get(name);
        if (queue == null) {
            final String className = host.Plugins.className("queue." + name);
            if (className == null) {
                throw new IllegalArgumentException("No processor bound to queue " + name);
            }
            try {
                queue = new DCQueue(name, (DCQueueDataProcessor) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Processor " + className + " of queue " + name + " cannot be made", ex);
            }
            QUEUES.put(name, queue);
        }
        return queue;
    }

    /** Stops every queue (items not yet processed are dropped). */
    public static synchronized void stopQueues() {
        for (final DCQueue queue : QUEUES.values()) {
            queue.stop();
        }
        QUEUES.clear();
    }
}
