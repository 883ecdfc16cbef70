package com.me.devicemanagement.framework.server.downloadmgr;

/**
 * Stand-in for DownloadStatus of the host's device-management framework: the outcome of one
 * download by DownloadManager. The status is SUCCESS (0), the HTTP status of a reply other than
 * 200 (e.g. 404), or CONNECTION_FAILED when the server could not be reached or the file not
 * written.
 */
public class DownloadStatus {

    public static final int SUCCESS = 0;

    public static final int CONNECTION_FAILED = -1;

    private final int status;

    public DownloadStatus(final int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }
}
