package com.me.mdm.server.command;

import java.util.Objects;

/**
 * Stand-in for CommandQueueItem of the host's command framework: a command waiting in a device's
 * queue. Items are the same when they name the same command; a queue hands out the one of lowest
 * priority first, then the one added first.
 */
public class CommandQueueItem implements Comparable<CommandQueueItem> {
    public CommandQueueItem() {
    }

    public Long addedTime;

    public Long commandID;

    public Object priority;

    @Override
    public int compareTo(final CommandQueueItem other) {
        int order = compareValues(this.priority, other.priority);
        if (order == 0) {
            order = compareValues(this.addedTime, other.addedTime);
        }
        return order;
    }

    private static int compareValues(final Object a, final Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof CommandQueueItem && Objects.equals(this.commandID, ((CommandQueueItem) other).commandID);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.commandID);
    }
}
