package com.me.devicemanagement.framework.server.license;

import org.json.JSONArray;

/**
 * Stand-in for FreeEditionHandler of the host's licence: the free edition and its limits (25
 * computers, 25 mobile devices).
 */
public class FreeEditionHandler {
    private static final FreeEditionHandler INSTANCE = new FreeEditionHandler();

    public FreeEditionHandler() {
    }

    public static FreeEditionHandler getInstance() {
        return INSTANCE;
    }

    /** The free edition's limit of managed computers. */
    public int getFreeEditionComputers() {
        return 25;
    }

    /** The free edition's limit of managed mobile devices. */
    public int getFreeEditionMobileDevices() {
        return 25;
    }

    public boolean isFreeEdition() {
        return "F".equals(LicenseProvider.getInstance().getLicenseType());
    }

    public boolean updateFreeEditionComputerDetails(JSONArray arg0) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }
}
