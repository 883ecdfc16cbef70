package com.adventnet.sym.server.swpackage;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for PackageCRSStatusListenerImp of the host's server framework: follows a download
 * from the host's central repository (the module it is for, and whether it completed).
 */
public class PackageCRSStatusListenerImp {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    private String moduleName;
    private volatile boolean completed;

    public PackageCRSStatusListenerImp() {
    }

    /** The download has ended. */
    public void completed() {
        this.completed = true;
        LOGGER.log(Level.INFO, "Repository download of {0} ended", this.moduleName);
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
