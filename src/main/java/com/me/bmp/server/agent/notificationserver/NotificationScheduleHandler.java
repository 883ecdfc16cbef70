/*
 * Scheduler entry point that hands the queued resource ids and properties to the throttle handler.
 */
package com.me.bmp.server.agent.notificationserver;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.List;
import java.util.Properties;

public class NotificationScheduleHandler implements SchedulerExecutionInterface {

    @Override
    public void executeTask(Properties properties) {
        // The whole Properties object goes along, so its "time" value drives the
        // contacted-resource filter.
        NotificationThrottleHandler.getInstance().handleNotifications((List)properties.get("resource_id"), properties);
    }
    
}
