package com.me.devicemanagement.framework.server.factory;

import java.util.HashMap;
import java.util.Properties;
import org.json.JSONObject;

/**
 * Stand-in for SchedulerAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SchedulerAPI {
    public Long createScheduleFromJson(JSONObject arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, String arg7, String arg8, String arg9, Long arg10, Object arg11, Boolean arg12) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long createScheduler(HashMap arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void executeAsynchronousWithDelay(String arg0, HashMap arg1, Properties arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void executeAsynchronously(String arg0, HashMap arg1, Properties arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getNextExecutionTimeForSchedule(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getScheduleNameForTask(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap getScheduledValues(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getTaskIDForSchedule(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Boolean isScheduleCreated(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isSchedulerDisabled(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeScheduler(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setSchedulerState(boolean arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
