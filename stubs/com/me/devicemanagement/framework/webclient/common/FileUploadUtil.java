package com.me.devicemanagement.framework.webclient.common;

/**
 * Stand-in for FileUploadUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class FileUploadUtil {
    public static boolean hasVulnerabilityInFileName(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
