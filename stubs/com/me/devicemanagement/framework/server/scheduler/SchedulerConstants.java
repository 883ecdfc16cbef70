package com.me.devicemanagement.framework.server.scheduler;

/**
 * Stand-in for SchedulerConstants of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SchedulerConstants {
    public static final boolean DISABLE = false;

    public static final boolean ENABLE = true;
}
