package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

/**
 * Stand-in for SchedulerExecutionInterface of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface SchedulerExecutionInterface {
    void executeTask(Properties arg0);
}
