package com.me.devicemanagement.framework.server.license;

/**
 * Stand-in for LicenseListenerHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class LicenseListenerHandler {
    public static LicenseListenerHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addLicenseListener(com.me.bmp.server.license.BSPLicenseListener arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void invokeLicenseChangedListeners(LicenseEvent arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
