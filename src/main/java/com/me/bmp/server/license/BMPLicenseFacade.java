package com.me.bmp.server.license;

import com.me.bmp.server.bspapierrors.BSPApiErrorConstants;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Licence API of the module: which licence view applies, the licence details, the choice of
 * computers kept under the free licence, and applying an uploaded licence file.
 */
public class BMPLicenseFacade {

    private static Logger logger = Logger.getLogger("BSPLicenseLogger");

    public BMPLicenseFacade() {
    }

    /**
     * The licence view that applies to this install: the add-on view when the module runs inside
     * the DesktopCentral web application (its context folder names it), the product's own view
     * otherwise.
     */
    public static LicenseImpl getBMPLicenseImpl() {
        if (BSPMetaDataUtil.getInstance().getBSPContextFolder().contains("DesktopCentral")) {
            return new BMPAddOnLicenseImpl();
        }
        return new BMPLicenseImpl();
    }

    /**
     * Returns {license_type, product_type, no_of_computers, managed_computers,
     * is_license_limit_reached}, plus evaluation_days while the licence is a trial ("T").
     */
    public Object getLicenseDetails() throws JSONException {
        final LicenseImpl licenseImpl = getBMPLicenseImpl();
        final String licenseType = licenseImpl.getLicenseType();
        final JSONObject licenseDetails = new JSONObject();
        licenseDetails.put("license_type", licenseType);
        licenseDetails.put("product_type", LicenseProvider.getInstance().getProductType());
        licenseDetails.put("no_of_computers", licenseImpl.getNoOfComputersManaged());
        licenseDetails.put("managed_computers", BMPCommandRepository.getInstance().getManagedResourceList().size());
        licenseDetails.put("is_license_limit_reached", licenseImpl.isBSPLicenseLimitReached());
        if ("T".equalsIgnoreCase(licenseType)) {
            licenseDetails.put("evaluation_days", licenseImpl.getEvaluationDays());
        }
        return licenseDetails;
    }

    /**
     * Keeps the given computers under the free licence and removes the others from management
     * (see LicenseImpl.isCleardDetailsForFreeEdition). Returns {success: boolean}; false when
     * nothing was changed, e.g. more ids than the licence allows.
     */
    public Object movedToLicensed(JSONArray deviceIds) throws JSONException {
        final JSONObject freeEditionDetails = new JSONObject();
        freeEditionDetails.put("device_ids", deviceIds);
        final boolean updated = getBMPLicenseImpl().isCleardDetailsForFreeEdition(freeEditionDetails);
        logger.log(Level.INFO, "Computers kept for the licence {0}: {1}", new Object[]{deviceIds, updated});
        final JSONObject response = new JSONObject();
        response.put("success", updated);
        return response;
    }

    /**
     * Applies the licence file at file_path (an upload, by file_id) through the host's licence
     * store. A file the store refuses is BSP_LIC0001 (BSPApiErrorConstants.LICENSE_APPLY_FAILED).
     * Once applied, the licence listeners are told and the new licence details are returned.
     */
    public JSONObject storeLicenseFile(JSONObject licenseFileDetails) throws JSONException {
        final String licensePath = licenseFileDetails.getString("file_path");
        if (!LicenseProvider.getInstance().applyLicenseFile(licensePath)) {
            logger.log(Level.WARNING, "Licence file {0} was not applied", licenseFileDetails.opt("file_id"));
            throw new APIHTTPException(BSPApiErrorConstants.LICENSE_APPLY_FAILED, new Object[0]);
        }
        LicenseListenerHandler.getInstance().invokeLicenseChangedListeners(new LicenseEvent());
        return (JSONObject) getLicenseDetails();
    }
}
