/*
 * License checks for the browser security add-on, driven by whether the "BrowserSecurity" module
 * properties exist. Without them, evaluation days and the computer limit come from
 * BSPAddOnFreeComputerHandler; with them, the type is "R" and the limit comes from the framework
 * license handler. The limit checks all feed a count through getNoOfComputersManaged: managed
 * computers or managed resources. The free edition helpers read the
 * "bsp_free_edition_computer_defined" parameter, set a cache flag, fire license change listeners
 * or update the selected devices.
 */
package com.me.bmp.server.license;

import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.bmp.server.addons.BSPAddOnFreeComputerHandler;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMPAddOnLicenseImpl extends LicenseImpl {

    Logger logger = Logger.getLogger("BSPLicenseLogger");

    public Properties getBSPModuleProperties() {
        return LicenseProvider.getInstance().getModuleProperties("BrowserSecurity");
    }

    @Override
    public long getEvaluationDays() {
        // Missing module properties mean the add-on's own evaluation days are used; otherwise the
        // value comes from getWield().
        if (getBSPModuleProperties() == null) {
            return BSPAddOnFreeComputerHandler.getInstance().getEvaluvationDays();
        }
        return getWield().getEvaluationDays();
    }

    @Override
    public String getLicenseType() {
        // "F" is the default. With no module properties it becomes "T" while evaluation days are
        // above zero, and an exception leaves it "F". With module properties the type is "R".
        String retVal = "F";
        if (getBSPModuleProperties() == null) {
            try {
                if (BSPAddOnFreeComputerHandler.getInstance().getEvaluvationDays() > 0) {
                    retVal = "T";
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception in getting addon trial period difference", e);
            }
            return retVal;
        }
        return "R";
    }

    @Override
    public String getNoOfComputersManaged() {
        // The framework count is fetched first but used only when module properties exist and it
        // is not null; in every other case the trial computer count is returned.
        String numOfSystems = DCLicenseHandler.getInstance().getNoOfComutersManaged();
        if (getBSPModuleProperties() == null) {
            return String.valueOf(BSPAddOnFreeComputerHandler.getInstance().getTrialComputers());
        }
        if (numOfSystems != null) {
            return numOfSystems;
        } else {
            return String.valueOf(BSPAddOnFreeComputerHandler.getInstance().getTrialComputers());
        }
    }

    @Override
    public boolean isComputerLicenseReached(int managedCompCount) {
        String noOfComputer = getNoOfComputersManaged();
        // Null or "unlimited" in any case means no limit; any other text must parse as an integer
        // or Integer.valueOf throws.
        if ((noOfComputer == null) || (noOfComputer.equalsIgnoreCase("unlimited"))) {
            return false;
        }
        int noOfCom = Integer.valueOf(noOfComputer);
        // Reached means at or over the limit: with a limit of 5, a count of 5 is true here, while
        // isComputerLicenseLimitExceed uses a strict greater-than and gives false until the count
        // is 6.
        return (managedCompCount >= noOfCom);
    }

    @Override
    public boolean isComputerLicenseLimitExceed(int managedCompCount) {
        String noOfComputer = getNoOfComputersManaged();
        if ((noOfComputer == null) || (noOfComputer.equalsIgnoreCase("unlimited"))) {
            return false;
        }
        int noOfCom = Integer.valueOf(noOfComputer);
        return (managedCompCount > noOfCom);
    }

    public boolean isDCLicenseLimitExceed() {
        try {
            // Checks managed computers, whereas isBSPLicenseLimitReached checks managed resources;
            // any error is logged and reported as not exceeded.
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
            boolean isComputerLicenseLimitExceed = isComputerLicenseLimitExceed(managedCompCount);
            return isComputerLicenseLimitExceed;
        } catch (Exception e) {
            Logger.getLogger("BSPLicenseLogger").log(Level.SEVERE, null, e);
            return false;
        }
    }

    @Override
    public boolean isBSPLicenseLimitReached() {
        try {
            int managedCompCount = BMPCommandRepository.getInstance().getManagedResourceList().size();
            boolean isComputerLicenseReached = isComputerLicenseReached(managedCompCount);
            return isComputerLicenseReached;
        } catch (Exception e) {
            Logger.getLogger("BSPLicenseLogger").log(Level.SEVERE, null, e);
            return false;
        }
    }

    public boolean isProfessionalEdition() {
        Properties dcProperties = LicenseProvider.getInstance().getModuleProperties("BrowserSecurity");
        // The Edition property is compared case-sensitively with "Professional".
        String licenseType = dcProperties.getProperty("Edition");
        return licenseType.equals("Professional");
    }

    @Override
    public boolean isFreeEditionForwardRequired() {
        // Acts only while the parameter is null or exactly "false". It returns true when AD
        // managed domains or managed resources exist; with neither, it fires license change
        // listeners and returns false. A failed domain lookup counts as no domains.
        if ((SyMUtil.getSyMParameter("bsp_free_edition_computer_defined") == null) || (SyMUtil.getSyMParameter("bsp_free_edition_computer_defined").equals("false"))) {
            boolean isSoMDefined = false;
            try {
                isSoMDefined = (!SoMUtil.getInstance().getADManagedDomainNames().isEmpty());
            } catch (SyMException e) {
                logger.log(Level.INFO, "Exception in getting admanaged domain names", e);
            }
            int mobileDevicesCount = BMPCommandRepository.getInstance().getManagedResourceList().size();
            if ((isSoMDefined) || (mobileDevicesCount > 0)) {
                return true;
            }
            LicenseEvent licenseEvent = new LicenseEvent();
            LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
        }
        return false;
    }

    @Override
    public boolean isLicenseExpiryMsgRequired() {
        // The type comes from LicenseProvider, not from this class's getLicenseType.
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        int defaultFreeMobileDevicecount = FreeEditionHandler.getInstance().getFreeEditionMobileDevices();
        int defaultFreeComputercount = FreeEditionHandler.getInstance().getFreeEditionComputers();

        // A "T" license always shows the message. Otherwise mobileDeviceResult is true only when
        // the device count is a number at or below the free device count. The result is true if
        // computers exceed the free computer count or devices are above it or unlimited. Example
        // with both free counts at 25: 25 computers and 10 devices give false, 50 computers give
        // true, and unlimited devices give true.
        if ((licenseType != null) && (licenseType.equals("T"))) {
            return true;
        }

        boolean mobileDeviceResult = false;
        String noOfdevices = LicenseProvider.getInstance().getNoOfMobileDevicesManaged();
        if (noOfdevices.equalsIgnoreCase("unlimited")) {
            mobileDeviceResult = false;
        } else {
            int noOfComputer = Integer.parseInt(noOfdevices);
            if (noOfComputer <= defaultFreeMobileDevicecount) {
                mobileDeviceResult = true;
            }
        }
        int noOfComputer = Integer.parseInt(LicenseProvider.getInstance().getNoOfComutersManaged());
        return (noOfComputer > defaultFreeComputercount) || (!mobileDeviceResult);
    }

    @Override
    public void setFreeEditionConfiguredStatus() {
        try {
            String licenseType = getLicenseType();
            // The flag is cleared first, so it stays false unless every condition below holds or
            // an exception interrupts later.
            ApiFactoryProvider.getCacheAccessAPI().putCache("BSP_FREE_LICENSE_NOT_CONFIGURED", Boolean.valueOf(false));
            if (licenseType.equals("F")) {
                int mobileDevicesCount = BMPCommandRepository.getInstance().getManagedResourceList().size();
                int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
                String isFreeEditionDefined = SyMUtil.getSyMParameter("bsp_free_edition_computer_defined");
                // Set only for type "F" with the parameter null or "false" in any case, and at
                // least one managed resource or managed computer.
                if (((isFreeEditionDefined == null) || (isFreeEditionDefined.equalsIgnoreCase("false"))) && (
                        (mobileDevicesCount > 0) || (managedCompCount > 0))) {
                    ApiFactoryProvider.getCacheAccessAPI().putCache("BSP_FREE_LICENSE_NOT_CONFIGURED", Boolean.valueOf(true));
                }
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public boolean isClearedDetailsForFreeEdition(HttpServletRequest httpServletRequest) {
        // The request-based variant does nothing in this add-on and returns false.
        return false;
    }

    @Override
    public boolean isCleardDetailsForFreeEdition(JSONObject jsonObject) {
        // optJSONArray gives null when "device_ids" is missing or not an array. The result is just
        // the add-on update's return value, with false on any exception; unlike BMPLicenseImpl, no
        // users are deleted and no listeners fire.
        JSONArray computerNames = jsonObject.optJSONArray("device_ids");

        new LicenseEvent();
        boolean computerUpdated = false;
        try {
            computerUpdated = FreeEditionHandler.getInstance().updateFreeEditionComputerDetailsForDCAddOn(computerNames);
            logger.log(Level.INFO, "Additional Technicians Deleted(Except currently logged in user) successfully");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in isClearedDetailsForFreeEdition ", e);
        }
        return computerUpdated;
    }
}
