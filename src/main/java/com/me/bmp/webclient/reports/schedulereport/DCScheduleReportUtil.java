package com.me.bmp.webclient.reports.schedulereport;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

/**
 * Ownership of scheduled report tasks.
 */
public class DCScheduleReportUtil {

    /**
     * True when the task's owner (TaskDetails.OWNER) is the logged-in user, named as
     * ScheduleReportHandler names the owner when it creates the schedule: the user's first name,
     * or the login name on SAS.
     */
    public static boolean taskBelongsToUser(Long taskId) throws SyMException {
        final Object owner = DBUtil.getValueFromDB("TaskDetails", "TASK_ID", taskId, "OWNER");
        if (owner == null) {
            return false;
        }
        String loginName = (String) DBUtil.getValueFromDB("AaaUser", "USER_ID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), "FIRST_NAME");
        if (CustomerInfoUtil.getInstance().isSAS()) {
            loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        }
        return owner.toString().equals(loginName);
    }
}
