package com.me.devicemanagement.framework.server.license;

/**
 * Stand-in for LicenseEvent of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class LicenseEvent {
    public LicenseEvent() {
    }
}
