package com.me.devicemanagement.onpremise.webclient.admin;

/**
 * Stand-in for ScheduledDBBackupAction of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ScheduledDBBackupAction {
    public ScheduledDBBackupAction() {
    }
}
