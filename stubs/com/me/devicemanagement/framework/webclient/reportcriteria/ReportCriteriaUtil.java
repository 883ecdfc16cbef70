package com.me.devicemanagement.framework.webclient.reportcriteria;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;

/**
 * Stand-in for ReportCriteriaUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ReportCriteriaUtil {
    public static ReportCriteriaUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap<Long,ArrayList<HashMap<String,String>>> convertCriteriaJsonToHash(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
