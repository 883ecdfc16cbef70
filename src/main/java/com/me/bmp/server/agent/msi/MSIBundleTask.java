/*
 * Scheduler entry point that runs a new BMPMSICreation's modifyMSIProperties with the task
 * properties, which may carry CUSTOMER_ID as a Long.
 */
package com.me.bmp.server.agent.msi;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;

public class MSIBundleTask implements SchedulerExecutionInterface {

    @Override
    public void executeTask(Properties prprts) {
        BMPMSICreation creatMSI = new BMPMSICreation();
        creatMSI.modifyMSIProperties(prprts);
    }
    
}
