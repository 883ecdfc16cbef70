package com.me.devicemanagement.framework.webclient.reportcriteria;

import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for ReportCriteriaUtil of the host's device-management framework: a report's criteria
 * from the console's JSON (each criterion an object with the report's view_id, e.g.
 * "pchbox64001", and column_id, comparator, search_value, search_value_2, logical_operator,
 * criteria_order), grouped by the report's view id, each criterion's values as text.
 */
public class ReportCriteriaUtil {

    private static final ReportCriteriaUtil INSTANCE = new ReportCriteriaUtil();

    public static ReportCriteriaUtil getInstance() {
        return INSTANCE;
    }

    public HashMap<Long, ArrayList<HashMap<String, String>>> convertCriteriaJsonToHash(final JSONArray criteria) {
        final HashMap<Long, ArrayList<HashMap<String, String>>> byView = new HashMap<Long, ArrayList<HashMap<String, String>>>();
        for (int i = 0; i < criteria.length(); i++) {
            final JSONObject criterion = criteria.getJSONObject(i);
            final Long viewId = ScheduleReportUtil.getInstance().getviewID(String.valueOf(criterion.get("view_id")));
            final HashMap<String, String> values = new HashMap<String, String>();
            for (final String key : criterion.keySet()) {
                if (!key.equals("view_id") && !criterion.isNull(key)) {
                    values.put(key, String.valueOf(criterion.get(key)));
                }
            }
            byView.computeIfAbsent(viewId, id -> new ArrayList<HashMap<String, String>>()).add(values);
        }
        return byView;
    }
}
