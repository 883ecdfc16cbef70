package com.me.mdm.server.command;

/**
 * Stand-in for CommandQueueItem of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CommandQueueItem {
    public CommandQueueItem() {
    }

    public Long addedTime;

    public Long commandID;

    public Object priority;
}
