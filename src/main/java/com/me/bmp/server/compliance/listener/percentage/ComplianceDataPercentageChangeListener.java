/*
 * Stores one device's compliance score from a rule-status update in
 * RuleStatusPercentageForResource. It looks up the row for the device ID, then either builds and
 * adds a new row or overwrites the existing one. Either way it writes the percentage, the three
 * non-compliant counts and the current time. For example,
 * {"device_id":5,"security_percentage":80,"high_rules_count":2} gives PERCENTAGE 80,
 * CRITICAL_NON_COMPLIANT 2, and MEDIUM and LOW 0.
 */
package com.me.bmp.server.compliance.listener.percentage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.compliance.listener.ComplianceDataChangeListener;

import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ComplianceDataPercentageChangeListener implements ComplianceDataChangeListener {
    @Override
    public void processComplianceData(JSONObject ruleStatusPercentageInformation) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("RuleStatusPercentageForResource"));
            sq.addSelectColumn(new Column(null, "*"));
            // getLong throws JSONException when device_id is missing or not numeric. The catch
            // block below only logs it, so nothing is stored.
            Long resourceId = ruleStatusPercentageInformation.getLong("device_id");
            // The value is stored as given, with no type conversion.
            Object percentage = ruleStatusPercentageInformation.get("security_percentage");
            sq.setCriteria(new Criteria(new Column("RuleStatusPercentageForResource", "MANAGED_RESOURCE_ID"), resourceId,
                    0));
            DataObject percentDO = DataAccess.get(sq);
            Row percentRow = null;
            // No row for this device yet, so a new row is inserted. Otherwise the first matching
            // row is updated in place.
            if (percentDO == null || percentDO.isEmpty()) {
                percentRow = new Row("RuleStatusPercentageForResource");
                percentRow.set("MANAGED_RESOURCE_ID", resourceId);
                percentRow.set("PERCENTAGE", percentage);
                percentRow.set("CRITICAL_NON_COMPLIANT", ruleStatusPercentageInformation.optInt("high_rules_count", 0));
                percentRow.set("MEDIUM_NON_COMPLIANT", ruleStatusPercentageInformation.optInt("medium_rules_count", 0));
                // optInt without a default still gives 0 for a missing key, the same as the other
                // counts.
                percentRow.set("LOW_NON_COMPLIANT", ruleStatusPercentageInformation.optInt("low_rules_count"));
                percentRow.set("STATUS_UPDATED_TIME", System.currentTimeMillis());
                percentDO.addRow(percentRow);
                DataAccess.add(percentDO);
            } else {
                // Only the first row is changed, even if the query returned more than one for the
                // device.
                percentRow = percentDO.getFirstRow("RuleStatusPercentageForResource");
                percentRow.set("PERCENTAGE", percentage);
                percentRow.set("CRITICAL_NON_COMPLIANT", ruleStatusPercentageInformation.optInt("high_rules_count", 0));
                percentRow.set("MEDIUM_NON_COMPLIANT", ruleStatusPercentageInformation.optInt("medium_rules_count", 0));
                percentRow.set("LOW_NON_COMPLIANT", ruleStatusPercentageInformation.optInt("low_rules_count", 0));
                percentRow.set("STATUS_UPDATED_TIME", System.currentTimeMillis());
                percentDO.updateRow(percentRow);
                DataAccess.update(percentDO);
            }
        } catch (Exception ex) {
            // Every failure is logged and swallowed, so the caller's listener loop keeps going.
            Logger.getLogger(ComplianceDataPercentageChangeListener.class.getName()).log(Level.SEVERE,
                    "Could not store rule status percentage for resource", ex);
        }
    }
}
