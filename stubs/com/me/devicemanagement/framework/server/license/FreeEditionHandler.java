package com.me.devicemanagement.framework.server.license;

import org.json.JSONArray;

/**
 * Stand-in for FreeEditionHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class FreeEditionHandler {
    public FreeEditionHandler() {
    }

    public static FreeEditionHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getFreeEditionComputers() {
        throw new UnsupportedOperationException("not written yet");
    }

    public int getFreeEditionMobileDevices() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isFreeEdition() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean updateFreeEditionComputerDetails(JSONArray arg0) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }
}
