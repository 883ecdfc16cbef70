/*
 * Runs three steps of BSPUpdateDBTaskUtil in a fixed order each time the scheduler executes it,
 * logging at the start and the end. Only the first step receives the task properties.
 */
package com.me.bmp.server.patch.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BSPUpdateDBTask implements SchedulerExecutionInterface
{
    public static Logger logger = Logger.getLogger("BSPPatchManagementLogger");
    /**
     * One util instance belongs to each task object and is reused across executions.
     */
    private BSPUpdateDBTaskUtil bspUpdateDBTaskUtil = new BSPUpdateDBTaskUtil();
    @Override
    public void executeTask(final Properties taskProps) {
        logger.log(Level.INFO, "*********************Executing Update DB Task***************************");
        
        bspUpdateDBTaskUtil.updateTaskDetailsPreDownload(taskProps);
        bspUpdateDBTaskUtil.performStaticSync();
        bspUpdateDBTaskUtil.ValNotRequiredPatchesHandling();
        
        logger.log(Level.INFO,"*******************Completed execute of BSPUpdateDBTask*****************************");
    }
}
