package com.me.devicemanagement.framework.webclient.schedulereport;

/**
 * Stand-in for PublishedReportHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class PublishedReportHandler {
    public static String addReportRelatedDetails(String arg0, boolean arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getReportPath(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
