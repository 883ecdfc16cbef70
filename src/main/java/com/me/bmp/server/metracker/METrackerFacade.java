/*
 * Entry points that record usage events: page clicks by trial users, successful logons, a one-time
 * managed flag and counts of agent install sources.
 */
package com.me.bmp.server.metracker;

import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class METrackerFacade {
    public void updateModule(JSONObject jsonObject) throws JSONException {
        EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
        // getString throws JSONException if either key is missing, before anything is counted.
        String moduleName = jsonObject.getString("module_name"); //No I18N
        String pageName = jsonObject.getString("page_name"); //No I18N
        evaluatorApi.addOrIncrementClickCountForTrialUsers(moduleName, pageName);
    }

    public void updateSuccessfullLoginDetails() throws Exception {
        SyMUtil.writeLogonCountInFile();
    }

    public void checkAndUpdateOnceManagedStatus() {
        Properties managedParams = METrackerUtil.getMETrackParams("ONCE_MANAGED");
        // ONCE_MANAGED is written as "true" only when nothing is stored yet; a stored value, even
        // "false", is left as it is.
        if (managedParams == null || managedParams.isEmpty()) {
            METrackerUtil.addOrUpdateMETrackParams("ONCE_MANAGED", Boolean.TRUE.toString());
        }
    }

    public void addOrUpdateAgentInstallSrc(String srcType) {
        // srcType is used directly as the counter name; MEBMPCommonTrackerImpl reads the counters
        // AutoInstall, SOM and Manual.
        METrackerUtil.incrementMETrackParams(srcType);
    }
}
