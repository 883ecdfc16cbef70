package com.me.devicemanagement.onpremise.webclient.support;

import org.json.JSONObject;

/**
 * Stand-in for SupportFileCreation of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SupportFileCreation {
    public static SupportFileCreation getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void incrementMDMLogUploadCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeDeviceFromList(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
