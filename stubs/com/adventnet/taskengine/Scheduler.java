package com.adventnet.taskengine;

/**
 * Stand-in for Scheduler of the host's task engine: the admin status of a scheduled task
 * (Task_Input.ADMIN_STATUS: 3 enabled, 4 disabled), which the host's scheduler reads before
 * each run.
 */
public class Scheduler {

    public void setScheduledTaskAdminStatus(Long scheduleId, Long taskId, int adminStatus) {
        host.Sql.update("UPDATE Task_Input SET ADMIN_STATUS = ? WHERE SCHEDULE_ID = ?", adminStatus, scheduleId);
    }
}
