package com.me.devicemanagement.onpremise.webclient.support;

/**
 * Stand-in for UploadAction of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class UploadAction {
    public static boolean doUpload(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
