package com.me.devicemanagement.onpremise.server.metrack;

import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for METrackerHandler of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class METrackerHandler {
    public METrackerHandler() {
    }

    public Properties getInstallationDetails() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void postTrackingData(HashMap<String,String> arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
