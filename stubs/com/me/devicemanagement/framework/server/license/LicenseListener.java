package com.me.devicemanagement.framework.server.license;

/**
 * Stand-in for LicenseListener of the host's device-management framework: told when the licence
 * changes.
 */
public interface LicenseListener {

    void licenseChanged(LicenseEvent licenseEvent);
}
