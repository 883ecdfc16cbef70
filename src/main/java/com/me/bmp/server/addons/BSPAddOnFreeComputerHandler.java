package com.me.bmp.server.addons;

import com.me.bmp.server.license.BMPLicenseImpl;
import com.me.bmp.server.license.FreeEditionHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trial values of the add-on while the licence has no BrowserSecurity module (read by
 * BMPAddOnLicenseImpl). The add-on runs on trial only while the product licence itself is a trial
 * ("T"), for the days that licence has left; otherwise it has no evaluation days and the free
 * edition's computer count. The values are read once and kept until
 * reloadBSPTrialComputerHandler is called, as when the add-on is enabled.
 */
public class BSPAddOnFreeComputerHandler {

    private static Logger logger = Logger.getLogger("BSPLicenseLogger");

    private static BSPAddOnFreeComputerHandler freeComputerHandler = null;

    private int evaluationDays;

    private int trialComputers;

    private BSPAddOnFreeComputerHandler() {
        final String licenseType = LicenseProvider.getInstance().getLicenseType();
        if ("T".equals(licenseType)) {
            final long days = new BMPLicenseImpl().getWield().getEvaluationDays();
            this.evaluationDays = days > 0 ? (int) days : 0;
        } else {
            this.evaluationDays = 0;
        }
        this.trialComputers = FreeEditionHandler.getInstance().getFreeEditionComputers();
        logger.log(Level.INFO, "BSP add-on trial: evaluation days {0}, computers {1}", new Object[]{this.evaluationDays, this.trialComputers});
    }

    public static synchronized BSPAddOnFreeComputerHandler getInstance() {
        if (freeComputerHandler == null) {
            freeComputerHandler = new BSPAddOnFreeComputerHandler();
        }
        return freeComputerHandler;
    }

    /**
     * Reads the trial values again from the licence.
     */
    public static synchronized void reloadBSPTrialComputerHandler() {
        freeComputerHandler = new BSPAddOnFreeComputerHandler();
    }

    /**
     * Days left on trial; 0 when there is no trial.
     */
    public int getEvaluvationDays() {
        return this.evaluationDays;
    }

    /**
     * Number of computers the add-on may manage without its own licence module.
     */
    public int getTrialComputers() {
        return this.trialComputers;
    }
}
