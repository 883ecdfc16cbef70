package com.adventnet.sym.server.admin;

/**
 * Stand-in for DCLicenseHandler of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCLicenseHandler {
    public static DCLicenseHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getNoOfComutersManaged() {
        throw new UnsupportedOperationException("not written yet");
    }
}
