package com.me.devicemanagement.framework.server.scheduler;

/**
 * Stand-in for SchedulerInfo of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SchedulerInfo {
    public SchedulerInfo() {
    }

    public static SchedulerInfo getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getDateString(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getDaysString(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getMonthString(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getWeekDaysString(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getWeekNumString(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeScheduleForTask(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
