package com.adventnet.taskengine;

/**
 * Stand-in for Scheduler of the host's task engine
 * (the host is not in this repository): the members the module calls.
 */
public class Scheduler {
    public void setScheduledTaskAdminStatus(Long arg0, Long arg1, int arg2) {
        throw new UnsupportedOperationException("not written yet");
    }
}
