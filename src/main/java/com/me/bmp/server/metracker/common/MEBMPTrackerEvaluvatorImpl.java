/*
 * Collects page-visit usage data for seven product modules into a Properties object for the
 * tracker framework. getTrackerProperties resets the shared field, fills it through
 * getPageVisitData with one JSON string per module from the evaluator API, logs the result and
 * returns the field itself. Failures are logged rather than thrown, so a caller may get a partly
 * filled set.
 */
package com.me.bmp.server.metracker.common;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;

import java.util.Properties;
import java.util.logging.Logger;

public class MEBMPTrackerEvaluvatorImpl implements MEDMTracker {

    private Properties bspTrackerProperties = new Properties();
    private Logger logger = Logger.getLogger("BSPMETrackLog");
    private String sourceClass = "MEBMPTrackerEvaluvatorImpl";

    public Properties getTrackerProperties() {

        try {
            SyMLogger.info(logger, sourceClass, "getProperties", "BSP Evaluator implementation starts...");

            // Replacing a non-empty set instead of clearing it leaves a Properties handed out by
            // an earlier call unchanged; an empty one is simply reused.
            if (!bspTrackerProperties.isEmpty()) {
                bspTrackerProperties = new Properties();
            }

            getPageVisitData();

            SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + bspTrackerProperties);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "BSPTrackerProperties", "Exception : ", e);
        }
        return bspTrackerProperties;
    }


    /**
     * Each key is the module name passed to the evaluator API, and each value is the toString of
     * what that call returns for the module.
     */
    private void getPageVisitData() {
        bspTrackerProperties.setProperty("Manage_Module", ApiFactoryProvider.getEvaluatorAPI().getJSONFromFileForModule("Manage_Module").toString());
        bspTrackerProperties.setProperty("Agent_Module", ApiFactoryProvider.getEvaluatorAPI().getJSONFromFileForModule("Agent_Module").toString());
        bspTrackerProperties.setProperty("Admin_Module", ApiFactoryProvider.getEvaluatorAPI().getJSONFromFileForModule("Admin_Module").toString());
        bspTrackerProperties.setProperty("Compliance_Module", ApiFactoryProvider.getEvaluatorAPI().getJSONFromFileForModule("Compliance_Module").toString());
        bspTrackerProperties.setProperty("Insights_Module", ApiFactoryProvider.getEvaluatorAPI().getJSONFromFileForModule("Insights_Module").toString());
        bspTrackerProperties.setProperty("Policies_Module", ApiFactoryProvider.getEvaluatorAPI().getJSONFromFileForModule("Policies_Module").toString());
        bspTrackerProperties.setProperty("General_Module", ApiFactoryProvider.getEvaluatorAPI().getJSONFromFileForModule("General_Module").toString());
    }
}
