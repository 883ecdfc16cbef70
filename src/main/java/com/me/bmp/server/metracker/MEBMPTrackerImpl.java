/*
 * Builds a map from tracker class name to upload key once, when the object is constructed, and
 * hands that map to METrackerHandler whenever data is posted. The remaining methods pass calls
 * straight to the METracker helpers.
 */
package com.me.bmp.server.metracker;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.metrack.METrackerAPI;
import com.me.devicemanagement.onpremise.server.metrack.METrackerHandler;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.tools.zcutil.ZCDataHandler;

import java.util.HashMap;
import java.util.Properties;

public class MEBMPTrackerImpl extends METrackerAPI implements ZCDataHandler {
    private HashMap<String, String> trackerHash = null;

    public MEBMPTrackerImpl() {
        super();
        addTrackers();
    }

    /**
     * The constructor ignores the return value; the field itself is what gets posted.
     */
    private HashMap addTrackers() {
        trackerHash = new HashMap<>();
        trackerHash.put("com.me.bmp.server.metracker.inventory.MEBMPInvTrackerImpl", "inputbspinventory"); //No I18N
        trackerHash.put("com.me.bmp.server.metracker.common.MEBMPCommonTrackerImpl", "inputcommon"); //No I18N
        trackerHash.put("com.me.bmp.server.metracker.common.MEBMPTrackerEvaluvatorImpl", "inputpagenavigation");//No I18N
        // Demo mode is checked only at construction, so a later change of mode does not alter the
        // map.
        if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
            trackerHash.put("com.me.bmp.server.metracker.MEBSPDemoTrackerImpl", "inputdemodetails");//No I18N
        }
        return trackerHash;
    }

    public void uploadData() {
        new METrackerHandler().postTrackingData(trackerHash);
    }

    /**
     * postTrackingData and uploadData both post the same map.
     */
    public void postTrackingData() {
        uploadData();
    }

    public Properties getInstallationDetails() {
    	Properties installationDetails = new METrackerHandler().getInstallationDetails();
        return installationDetails;
    }

    public Properties getMETrackParams(String paramName) {
        return METrackerUtil.getMETrackParams(paramName);
    }

    public void incrementMETrackParamsBy(Properties meTrackProps, int value) {
        // The caller must put the parameter name under the key "paramValue"; a missing key passes
        // null on, and a value that is not a String fails the cast.
        String paramValue = (String) meTrackProps.get("paramValue");
        METrackerUtil.incrementMETrackParams(paramValue, value);
    }
}
