package com.me.devicemanagement.framework.server.license;

/**
 * Stand-in for LicenseListener of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface LicenseListener {

}
