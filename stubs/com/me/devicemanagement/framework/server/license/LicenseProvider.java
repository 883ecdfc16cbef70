package com.me.devicemanagement.framework.server.license;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for LicenseProvider of the host's licence store. It holds no licence key: it answers
 * as the free edition ("F"), licenses no module, and allows the free edition's number of computers
 * and mobile devices. Nothing turns it into a paid or trial licence, and it applies no licence
 * file.
 */
public class LicenseProvider {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    private static final LicenseProvider INSTANCE = new LicenseProvider();

    public static LicenseProvider getInstance() {
        return INSTANCE;
    }

    /** "F", the free edition. */
    public String getLicenseType() {
        return "F";
    }

    public String getProductType() {
        return "Free";
    }

    /** The properties of a licensed module; null, since the free edition licenses none. */
    public Properties getModuleProperties(final String moduleName) {
        return null;
    }

    public String getNoOfComutersManaged() {
        return String.valueOf(FreeEditionHandler.getInstance().getFreeEditionComputers());
    }

    public String getNoOfMobileDevicesManaged() {
        return String.valueOf(FreeEditionHandler.getInstance().getFreeEditionMobileDevices());
    }

    /**
     * Applies the licence file at the path: the licence store would check it against its key. The
     * stand-in holds no key, so it applies none: it records the request and refuses (false).
     */
    public boolean applyLicenseFile(final String licenseFilePath) {
        LOGGER.log(Level.INFO, "Licence file {0} refused: this licence store applies no licence file", licenseFilePath);
        return false;
    }
}
