package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.license.LicenseProvider;

/**
 * Stand-in for DCLicenseHandler of the host's server framework: the licence of the host product,
 * as the host's licence provider holds it.
 */
public class DCLicenseHandler {

    private static final DCLicenseHandler INSTANCE = new DCLicenseHandler();

    public static DCLicenseHandler getInstance() {
        return INSTANCE;
    }

    /** Number of computers the licence lets the server manage ("unlimited" or a number). */
    public String getNoOfComutersManaged() {
        return LicenseProvider.getInstance().getNoOfComutersManaged();
    }
}
