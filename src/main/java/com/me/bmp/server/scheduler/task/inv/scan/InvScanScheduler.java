/*
 * Scheduled job that fetches the managed resource IDs, asks the inventory command handler to scan
 * them, then sends a notification carrying command "scan" and those IDs.
 */
package com.me.bmp.server.scheduler.task.inv.scan;

import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.command.BMPInvCommandHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.List;
import java.util.Properties;

public class InvScanScheduler implements SchedulerExecutionInterface {

    @Override
    public void executeTask(Properties props) {
	List resourceIDs = BMPCommandRepository.getInstance()
		.getManagedResourceList();
	BMPInvCommandHandler.getInstance().scanDevice(resourceIDs);
	Properties prop = new Properties();
	prop.put("command", "scan");
	// The List itself is stored as the property value, not a string form of it.
	prop.put("resource_id", resourceIDs);
	NotificationHandler.getInstance().sendNotification(prop);
    }

}
