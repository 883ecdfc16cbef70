package com.me.devicemanagement.framework.server.downloadmgr;

/**
 * Stand-in for DownloadStatus of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DownloadStatus {
    public int getStatus() {
        throw new UnsupportedOperationException("not written yet");
    }
}
