package com.adventnet.sym.server.taskengine;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for DCTaskExecutor of the host's server framework: runs the task of an operation type
 * now, on the host's scheduler. The task class of each operation type is the host's plug-in
 * configuration, conf/host-plugins.properties under server.home
 * (task.operation.&lt;type&gt;=&lt;SchedulerExecutionInterface class&gt;).
 */
public class DCTaskExecutor {

    public DCTaskExecutor() {
    }

    /**
     * Runs the task of props' operationType with props; returns props' taskId. An operation type
     * without a task is IllegalArgumentException.
     */
    public Object executeNow(Properties props) {
        final String operationType = String.valueOf(props.get("operationType"));
        final String className = host.Plugins.className("task.operation." + operationType);
        if (className == null) {
            throw new IllegalArgumentException("No task for operation type " + operationType);
        }
        final HashMap taskInfo = new HashMap();
        taskInfo.put("taskName", "Operation" + operationType);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, taskInfo, props);
        return props.get("taskId");
    }
}
