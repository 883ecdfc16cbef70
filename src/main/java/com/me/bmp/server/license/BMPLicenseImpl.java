/*
 * License checks for the main product, reading the computer limit from the "Users" or "Computers"
 * module properties and falling back to unlimited or the free edition count. The limit checks
 * compare managed computer or managed resource counts against that value. The free edition methods
 * read a system parameter and set a cache flag. When moving to the free edition they update the
 * selected computers, delete every console user except the current login and notify license change
 * listeners.
 */
package com.me.bmp.server.license;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMPLicenseImpl extends LicenseImpl {

    Logger logger = Logger.getLogger("BSPLicenseLogger");

    @Override
    public String getNoOfComputersManaged() {
        // Precedence: "Users" gives NumberOfUsers, else "Computers" gives NumberOfComputers. With
        // neither, a "T" license in any case gives "unlimited" and anything else gives the free
        // edition computer count. A present module lacking its key returns null, which the limit
        // checks treat as no limit.
        Properties numOfSystems = LicenseProvider.getInstance().getModuleProperties("Users");
        String propertyKey = "NumberOfUsers";
        if (numOfSystems == null) {
            propertyKey = "NumberOfComputers";
            numOfSystems = LicenseProvider.getInstance().getModuleProperties("Computers");
        }
        if (numOfSystems == null) {
            String numberOfSystems = LicenseProvider.getInstance().getLicenseType();
            return (numberOfSystems != null && numberOfSystems.equalsIgnoreCase("T")) ? "unlimited" : String.valueOf(FreeEditionHandler.getInstance().getFreeEditionComputers());
        }
        String numberOfSystems = numOfSystems.getProperty(propertyKey);
        return numberOfSystems;
    }

    @Override
    public boolean isComputerLicenseReached(int managedCompCount) {
        String noOfComputer = getNoOfComputersManaged();
        if ((noOfComputer == null) || (noOfComputer.equalsIgnoreCase("unlimited"))) {
            return false;
        }
        // Same thresholds as the add-on: reached at a count equal to or above the limit, exceeded
        // only above it.
        int noOfCom = Integer.valueOf(noOfComputer);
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
            int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
            // Any error is logged and reported as not exceeded.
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
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        String productType = LicenseProvider.getInstance().getProductType();
        // True needs a product type other than "Patch" or "TOOLSADDON" (any case), a license type
        // other than "F" or "T", and not the pair "Enterprise" with "R". Example: "Standard" with
        // "R" gives true, "Enterprise" with "R" gives false, and any product with "T" gives false.
        return ((!productType.equalsIgnoreCase("Enterprise")) || (!licenseType.equals("R"))) && ((!productType.equalsIgnoreCase("Patch")) && (!licenseType.equals("F")) && (!productType.equalsIgnoreCase("TOOLSADDON")) && (!licenseType.equals("T")));
    }

    @Override
    public boolean isFreeEditionForwardRequired() {
        // Same flow as the add-on, except that a failed domain lookup is logged at SEVERE.
        if ((SyMUtil.getSyMParameter("bsp_free_edition_computer_defined") == null) || (SyMUtil.getSyMParameter("bsp_free_edition_computer_defined").equals("false"))) {
            boolean isSoMDefined = false;
            try {
                isSoMDefined = (!SoMUtil.getInstance().getADManagedDomainNames().isEmpty());
            } catch (SyMException e) {
                logger.log(Level.SEVERE, "Exception in getting admanaged domain names", e);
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
        // The same rule as the add-on: "T" always gives true; otherwise true when computers exceed
        // the free count or devices are above the free count or unlimited.
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        int defaultFreeMobileDevicecount = FreeEditionHandler.getInstance().getFreeEditionMobileDevices();
        int defaultFreeComputercount = FreeEditionHandler.getInstance().getFreeEditionComputers();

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
            // Unlike the add-on, the type is read directly from LicenseProvider.
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            ApiFactoryProvider.getCacheAccessAPI().putCache("BSP_FREE_LICENSE_NOT_CONFIGURED", Boolean.valueOf(false));
            if (licenseType.equals("F")) {
                int mobileDevicesCount = BMPCommandRepository.getInstance().getManagedResourceList().size();
                int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
                String isFreeEditionDefined = SyMUtil.getSyMParameter("bsp_free_edition_computer_defined");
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
        // Splits the comma-separated "selectedDesktops" parameter into a JSON array, so "pc1,pc2"
        // becomes ["pc1","pc2"].
        String computerNames = httpServletRequest.getParameter("selectedDesktops");

        LicenseEvent licenseEvent = new LicenseEvent();
        String[] selectedComputer = computerNames.split(",");
        List computers = Arrays.asList(selectedComputer);
        JSONArray computersArray = JSONUtil.getInstance().convertListToJSONArray(computers);
        try {
            boolean computerUpdated = FreeEditionHandler.getInstance().updateFreeEditionComputerDetails(computersArray);

            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Runs once the update has returned, so other users are deleted even when the update
            // reports false; it does not run when the update throws.
            DMOnPremiseUserHandler.deleteDCUsersExceptCurrent(currentlyLoggedInUserLoginId);
            logger.log(Level.INFO, "Additional Technicians Deleted(Except currently logged in user) successfully");

            if (!computerUpdated) {
                return false;
            }
            logger.log(Level.INFO, "Invoking License Listener on Moving to Free Edition, while Registering Computers/Devices");
            // Listeners fire only after a successful update; any exception in this block yields
            // false.
            LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in isClearedDetailsForFreeEdition ", e);
            return false;
        }
    }

    @Override
    public boolean isCleardDetailsForFreeEdition(JSONObject jsonObject) {
        // Same flow as the request variant, with computers taken from "device_ids"; optJSONArray
        // gives null when that key is missing or not an array.
        JSONArray computerNames = jsonObject.optJSONArray("device_ids");

        LicenseEvent licenseEvent = new LicenseEvent();
        try {
            boolean computerUpdated = FreeEditionHandler.getInstance().updateFreeEditionComputerDetails(computerNames);

            Long currentlyLoggedInUserLoginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            DMOnPremiseUserHandler.deleteDCUsersExceptCurrent(currentlyLoggedInUserLoginId);
            logger.log(Level.INFO, "Additional Technicians Deleted(Except currently logged in user) successfully");

            if (!computerUpdated) {
                return false;
            }
            logger.log(Level.INFO, "Invoking License Listener on Moving to Free Edition, while Registering Computers/Devices");
            LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(licenseEvent);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in isClearedDetailsForFreeEdition ", e);
            return false;
        }
    }
}
