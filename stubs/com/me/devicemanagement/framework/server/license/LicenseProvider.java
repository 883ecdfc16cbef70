package com.me.devicemanagement.framework.server.license;

import java.util.Properties;

/**
 * Stand-in for LicenseProvider of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class LicenseProvider {
    public static LicenseProvider getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getLicenseType() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Properties getModuleProperties(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getNoOfComutersManaged() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getNoOfMobileDevicesManaged() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getProductType() {
        throw new UnsupportedOperationException("not written yet");
    }
}
