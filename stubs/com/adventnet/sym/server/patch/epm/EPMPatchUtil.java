package com.adventnet.sym.server.patch.epm;

import java.util.logging.Level;
import java.util.logging.Logger;

import host.Sql;

/**
 * Stand-in for EPMPatchUtil of the host's server framework: keeps the server's application list
 * and the computers' patch states in step with the patch database.
 */
public class EPMPatchUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final EPMPatchUtil INSTANCE = new EPMPatchUtil();

    public static EPMPatchUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the applications the patch database covers (DCSupportedApplications) to the server's
     * application list (Applications), each name and version once.
     */
    public void addOrUpdateServerApplications() {
        final int added = Sql.update("INSERT INTO Applications (APP_NAME, APP_VERSION) SELECT DISTINCT s.APP_NAME, s.APP_VERSION FROM DCSupportedApplications s"
                + " WHERE s.APP_NAME IS NOT NULL AND NOT EXISTS (SELECT 1 FROM Applications a WHERE a.APP_NAME = s.APP_NAME"
                + " AND (a.APP_VERSION = s.APP_VERSION OR a.APP_VERSION IS NULL AND s.APP_VERSION IS NULL))");
        LOGGER.log(Level.INFO, "Server applications: {0} added from the patch database", String.valueOf(added));
    }

    /**
     * Removes the computers' states of patches that the vulnerability database no longer holds
     * (AffectedBrowserPatchStatus, AffectedComponentPatchStatus).
     */
    public void removeValNotRequiredPatches() {
        final int browsers = Sql.update("DELETE FROM AffectedBrowserPatchStatus WHERE PATCH_ID > 0 AND PATCH_ID NOT IN (SELECT PATCHID FROM PatchDetails)");
        final int components = Sql.update("DELETE FROM AffectedComponentPatchStatus WHERE PATCH_ID > 0 AND PATCH_ID NOT IN (SELECT PATCHID FROM PatchDetails)");
        LOGGER.log(Level.INFO, "Removed the states of patches no longer in the vulnerability database: {0} browser, {1} component",
                new Object[] {String.valueOf(browsers), String.valueOf(components)});
    }
}
