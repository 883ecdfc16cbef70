/*
 * Reads per-device rule results from RuleStatusForResource and turns them into JSON summaries per
 * compliance policy, per device, per rule and per category rule. A STATUS of 1 counts as
 * compliant, 0 as non-compliant and -1 as not configured or yet to scan. A parent rule's result is
 * built from its sub-rules in ComplianceRuleRelationship: any 0 wins, then any -1, else 1. The
 * security score is the summed weightage of compliant sub-rules divided by the total weightage of
 * the matched sub-rules, times 100. getNetworkCompllianceDetails calls
 * getPercentageDetailsForCompliance, which calls getSecurityPercentageForCompliancePolicy once per
 * device, and getCategoryRulesDetails builds on getParentRuleStatusDetails, which calls
 * getRuleStatusDetails once per sub-rule.
 */
package com.me.bmp.server.compliance;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep no state between calls except the logger, and every method builds its own
 * queries. Each method that uses RelationalAPI opens a connection and closes it in its own finally
 * block, so calls can be made in any order.
 */
public class ComplianceDataRetriever {

    /**
     * Methods with a catch block log the exception here and return whatever they had built so far
     * instead of rethrowing. getCriticality, getComplianceRulesSecurityPercentage and the
     * rule-status methods have no catch, so their exceptions reach the caller.
     */
    Logger complianceLogger = Logger.getLogger("ComplianceEngineLogger");

    /**
     * 
     * @param json --> 1) compliance_ids (optional)
     *         2) device_ids
     * @return The compliance information for the given devices for the given compliance policy
     * @throws org.json.JSONException
     */
    public JSONArray getNetworkCompllianceDetails(JSONObject json) throws JSONException {/*
                                                                                         * Function to get the details of the devices
                                                                                         */
        JSONObject response;
        // Gets one JSON object per compliance id, in the order the ids appear in the input.
        JSONArray responseArray = new JSONArray();
        JSONArray compliance_ids = json.optJSONArray("compliance_ids");

        // Only a missing key triggers the default policy. An empty compliance_ids array passes
        // through, the loop runs zero times and the method returns an empty array.
        if (compliance_ids == null) {/*
                                 * If Compliance_ids not specified then use the default compliance policy
                                 */
            compliance_ids = new JSONArray();
            compliance_ids.put(new ComplianceProfileHandler().getDefaultComplianceProfile());
        }

        // The connection is opened lazily inside the loop and reused for every compliance id. The
        // finally block closes only the last DataSet and the connection, so each earlier DataSet
        // is closed by hand before ds is reassigned.
        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            for (int k = 0; k < compliance_ids.length(); k++) {
                response = new JSONObject();
                JSONObject complianceRequest = new JSONObject();

                // Each element must already be a Long. An Integer element makes the cast throw,
                // the outer catch logs it, and the array is returned holding only the policies
                // finished before it.
                complianceRequest.put("compliance_id", (Long) compliance_ids.get(k));
                //Add the rule-ids which are in the given compliance-id.
                new ComplianceProfileHandler().getRuleIDSForComplianceID(complianceRequest);
                // Counts RuleStatusForResource rows (device/rule pairs) per STATUS for the
                // policy's RULE_TYPE 200 rules. For example, 3 devices each reporting 2 rules as
                // compliant gives a single group with STATUS 1 and COUNT 6.
                SelectQuery networkCompliantQuery = new SelectQueryImpl(Table.getTable("RuleStatusForResource"));//To obtain the status for the rules for the given compliance policy
                networkCompliantQuery.addJoin(new Join("RuleStatusForResource", "ComplianceRules", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
                // Maps the numeric STATUS to a label with the same 0/-1/1 meaning used by the
                // result keys below.
                CaseExpression ce = new CaseExpression("status_column");

                ce.addWhen(new Criteria(new Column("RuleStatusForResource", "STATUS"), 0, QueryConstants.EQUAL), "non_compliant");/*
                                                                                                               * Status for the rule
                                                                                                               */
                ce.addWhen(new Criteria(new Column("RuleStatusForResource", "STATUS"), -1, QueryConstants.EQUAL), "non_configured");/*
                                                                                                                 * Compliacne status does not exist
                                                                                                                 */
                ce.addWhen(new Criteria(new Column("RuleStatusForResource", "STATUS"), 1, QueryConstants.EQUAL), "compliant");
                // Reused for both the per-status query and the per-rule query, so both see the
                // same set of rules.
                Criteria ruleNetworkCriteria = new Criteria(new Column("ComplianceRules", "RULE_TYPE"), 200, QueryConstants.EQUAL);/*
                                                                                                             * Criteria to get only the network compliance rules
                                                                                                             */
                Criteria rulesCriteria = new Criteria(new Column("ComplianceRules", "RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(complianceRequest.getJSONArray("rule_ids")).toArray(), QueryConstants.IN);
                networkCompliantQuery.setCriteria(ruleNetworkCriteria.and(rulesCriteria));

                Column compliantCount = new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID").count(); //To get the devices that are compliant that are there for a particular rule
                Column statusColumn = new Column("RuleStatusForResource", "STATUS");
                // Because rows are grouped by STATUS, every row in a group carries the same label,
                // so taking the minimum simply yields that one label per group.
                networkCompliantQuery.addSelectColumn(ce.minimum());//Even though the Case Statement has been added in the select query, minimum since group by is added to choose 
                // any one of the group key-value elements
                networkCompliantQuery.addSelectColumn(compliantCount);
                // The alias "COUNT" is the name the result loop reads back from the DataSet.
                compliantCount.setColumnAlias("COUNT");
                networkCompliantQuery.addSelectColumn(statusColumn);
                List gpcColumns = new ArrayList();
                gpcColumns.add(statusColumn);
                // Grouping on STATUS alone gives at most one row per status value, so each of the
                // three response keys is written at most once per policy.
                GroupByClause gpc = new GroupByClause(gpcColumns);
                networkCompliantQuery.setGroupByClause(gpc);

                /*
                 * select query to get the values (non_compliant/yet_to_Scan(not available)) for each rule for which device complies/not possible
                 */
                SelectQuery sq = new SelectQueryImpl(Table.getTable("ComplianceRules"));
                Column ruleNameColumn = new Column("ComplianceRules", "RULE_NAME");
                Column ruleId = new Column("ComplianceRules", "RULE_ID");
                sq.addSelectColumn(ruleNameColumn);
                sq.addSelectColumn(ruleId);

                List groupByColumns = new ArrayList();
                groupByColumns.add(ruleNameColumn);
                groupByColumns.add(ruleId);
                GroupByClause groupByClause = new GroupByClause(groupByColumns);

                sq.setCriteria(ruleNetworkCriteria.and(rulesCriteria));
                sq.addSortColumn(new SortColumn(ruleNameColumn, true));

                /*
                 * derived tables for the query to get the number of compliant/Non compliant/yet to scan status values for the given rules
                 */
                Criteria rulesTableRulesCriteria = new Criteria(new Column("RuleStatusForResource", "RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(complianceRequest.getJSONArray("rule_ids")).toArray(), QueryConstants.IN);
                // Starts from the STATUS 1 count query grouped by RULE_ID. The other two status
                // queries are cloned from it after its columns and grouping are set, so they share
                // those and differ only in the STATUS filter.
                SelectQuery complianceCountQuery = new SelectQueryImpl(Table.getTable("RuleStatusForResource"));
                Criteria complianceCountCriteria = new Criteria(new Column("RuleStatusForResource", "STATUS"), 1, QueryConstants.EQUAL);

                // setCriteria replaces the whole filter, which is why each clone later gets its
                // own status criterion ANDed with the rule id list again.
                complianceCountQuery.setCriteria(complianceCountCriteria.and(rulesTableRulesCriteria));

                Column managedCount = new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID").count();
                managedCount.setColumnAlias("COUNT");
                List groupColumnList = new ArrayList();
                groupColumnList.add(new Column("RuleStatusForResource", "RULE_ID"));/*
                                                                             * Group By clause for getting the number of devices compliant/non compliant/yet to Scan
                                                                             */
                GroupByClause gpcForDerivedTable = new GroupByClause(groupColumnList);
                complianceCountQuery.setGroupByClause(gpcForDerivedTable);

                complianceCountQuery.addSelectColumn(managedCount);
                complianceCountQuery.addSelectColumn(new Column("RuleStatusForResource", "RULE_ID"));
                SelectQuery nonComplianceCountQuery = (SelectQuery) complianceCountQuery.clone();
                SelectQuery nonConfCountQuery = (SelectQuery) complianceCountQuery.clone();

                Criteria NotComplianceCountCriteria = new Criteria(new Column("RuleStatusForResource", "STATUS"), 0, QueryConstants.EQUAL);
                Criteria NotConfiguredCountCriteria = new Criteria(new Column("RuleStatusForResource", "STATUS"), -1, QueryConstants.EQUAL);

                // Each derived table holds at most one row per RULE_ID with that rule's device
                // count for one status.
                DerivedTable compliantCountTable = new DerivedTable("compliant_count_table", complianceCountQuery);
                nonComplianceCountQuery.setCriteria(NotComplianceCountCriteria.and(rulesTableRulesCriteria));
                DerivedTable nonCompliantCountTable = new DerivedTable("non_compliant_count_table", nonComplianceCountQuery);
                nonConfCountQuery.setCriteria(NotConfiguredCountCriteria.and(rulesTableRulesCriteria));
                DerivedTable notConfCountTable = new DerivedTable("not_conf_count_table", nonConfCountQuery);

                // Wrapping sq as a derived table named ComplianceRules gives the second and third
                // left joins a left side to attach to.
                DerivedTable complianceSq = new DerivedTable("ComplianceRules", sq);
                // Left joins keep rules that have no rows for a given status. Their count columns
                // come back null and are turned into 0 in the loop below.
                sq.addJoin(new Join(Table.getTable("ComplianceRules"), compliantCountTable, new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));
                sq.addJoin(new Join(complianceSq, nonCompliantCountTable, new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));
                sq.addJoin(new Join(complianceSq, notConfCountTable, new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));

                // Each COUNT column gets a table-qualified alias so the three counts stay apart in
                // the DataSet.
                sq.addSelectColumn(new Column("compliant_count_table", "COUNT", "compliant_count_table.COUNT"));
                sq.addSelectColumn(new Column("not_conf_count_table", "COUNT", "not_conf_count_table.COUNT"));
                sq.addSelectColumn(new Column("non_compliant_count_table", "COUNT", "non_compliant_count_table.COUNT"));

                JSONArray statusArray = new JSONArray();
                if (conn == null) {
                    conn = rapi.getConnection();
                }
                // Fills the policy-level counts from the grouped query.
                ds = rapi.executeQuery(networkCompliantQuery, conn);
                while (ds.next()) {
                    Integer compliancecount = (Integer) ds.getValue("COUNT");
                    Integer status = (Integer) ds.getValue("STATUS");
                    // Any STATUS other than 0 or 1, such as -1, lands in yet_to_scan. A status
                    // with no rows leaves its key absent rather than set to 0; for example, a
                    // policy with no failing rules has no "non_compliant_rules" key.
                    if (status == 0) {
                        response.put("non_compliant_rules", compliancecount);
                    } else if (status == 1) {
                        response.put("compliant_rules", compliancecount);
                    } else {
                        response.put("yet_to_scan", compliancecount);
                    }
                }
                ds.close();

                // Builds one entry per rule. For example, a rule with 4 compliant rows and nothing
                // else becomes compliant_device 4, non_compliant_device 0, yet_to_scan 0.
                ds = rapi.executeQuery(sq, conn);
                while (ds.next()) {
                    JSONObject tempJSON = new JSONObject();

                    String ruleName = (String) ds.getValue("RULE_NAME");
                    Integer compliancecount = (Integer) ds.getValue("compliant_count_table.COUNT");
                    Integer nocompliancecount = (Integer) ds.getValue("non_compliant_count_table.COUNT");
                    Integer notconfcount = (Integer) ds.getValue("not_conf_count_table.COUNT");
                    if (compliancecount == null) {
                        compliancecount = 0;
                    }
                    if (nocompliancecount == null) {
                        nocompliancecount = 0;
                    }
                    if (notconfcount == null) {
                        notconfcount = 0;
                    }
                    tempJSON.put("non_compliant_device", nocompliancecount);
                    tempJSON.put("compliant_device", compliancecount);
                    tempJSON.put("yet_to_scan", notconfcount);
                    tempJSON.put("rule_name", ruleName);
                    statusArray.put(tempJSON);
                }

                // Collects distinct devices that have any -1 or 0 row among the policy's rules.
                // This query filters only on the rule id list, not on RULE_TYPE, and a device with
                // a rule still at -1 is listed here as well.
                SelectQuery complianceDeviceCountQuery = new SelectQueryImpl(Table.getTable("ComplianceRules")); //Sq to get the devices that are non_compliant/compliant
                complianceDeviceCountQuery.addJoin(new Join("ComplianceRules", "RuleStatusForResource", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
                complianceDeviceCountQuery.setCriteria(rulesCriteria.and(new Criteria(new Column("RuleStatusForResource", "STATUS"), new int[]{-1, 0}, QueryConstants.IN)));
                Column deviceColumn = new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID").distinct();
                deviceColumn.setColumnAlias("device_id");
                complianceDeviceCountQuery.addSelectColumn(deviceColumn);
                // The per-rule DataSet is closed here, before ds is pointed at the next query.
                ds.close();
                ds = rapi.executeQuery(complianceDeviceCountQuery, conn);
                JSONArray noncompliantDeviceArray = new JSONArray();
                while (ds.next()) {
                    noncompliantDeviceArray.put(ds.getValue("device_id"));
                }
                response.put("non_compliant_device_count", noncompliantDeviceArray.length());
                response.put("non_compliant_device_ids", noncompliantDeviceArray);
                // Reuses the same query with new criteria: devices that have a STATUS 1 row and
                // are not in the list just built. For example, a device with one rule at 1 and
                // another at 0 appears only in the earlier list, while a device with every rule at
                // 1 appears here.
                complianceDeviceCountQuery.setCriteria(rulesCriteria.and(new Criteria(new Column("RuleStatusForResource", "STATUS"), 1, QueryConstants.EQUAL)).and(new Criteria(new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(noncompliantDeviceArray).toArray(), QueryConstants.NOT_IN)));// Sq to get the devices whic are only compliant
                ds.close();
                ds = rapi.executeQuery(complianceDeviceCountQuery, conn);
                JSONArray compliantDeviceArray = new JSONArray();
                while (ds.next()) {
                    compliantDeviceArray.put(ds.getValue("device_id"));
                }
                response.put("compliant_device_count", compliantDeviceArray.length());
                response.put("compliant_device_ids", compliantDeviceArray);
                response.put("rule_status", statusArray);
                // None of the queries above filter on device_ids; only the percentage block uses
                // them. json.get throws JSONException when device_ids is absent, and the outer
                // catch then stops the loop.
                JSONObject temp = new JSONObject();
                temp.put("compliance_id", compliance_ids.get(k));
                temp.put("device_ids", json.get("device_ids"));
                response.put("percentage_status", getPercentageDetailsForCompliance(temp));/*
                                                                                             * After obtaining the complianceData obtain the percentage details for the complianceData
                                                                                             */
                responseArray.put(response);
            }
        } catch (Exception ex) {
            // The array is still returned after logging and holds every policy completed before
            // the failure.
            complianceLogger.log(Level.SEVERE, "Exception ocuured while getting the compliance data ", ex);
        } finally {//closing all the connections 
            // Closes the last open DataSet and the shared connection. A failure while closing is
            // logged and does not hide the returned array.
            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception ex) {
                    complianceLogger.log(Level.SEVERE, "Exception ocuured while closing the data set", ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    complianceLogger.log(Level.SEVERE, "Exception occured while closing the connection ", ex);
                }
            }
        }
        return responseArray;
    }

    /**
     * 
     * @param json -->1) device_ids
     *         2) compliance_id
     * @return Compliance Rating security score details
     * @throws org.json.JSONException
     */
    public JSONObject getPercentageDetailsForCompliance(JSONObject json) throws JSONException {/*
                                                                                                 * To obtain the percentage details for the different compliance policy
                                                                                                 */

        JSONObject response = new JSONObject();

        // Four score buckets: up to 25, above 25 up to 50, above 50 up to 95, and above 95. For
        // example, 25.0 goes to percentage_25, 25.5 to percentage_26_50, 95.0 to percentage_51_95
        // and 100 to secure.
        int below25Count = 0;
        int range25_50Count = 0;
        int range50_95Count = 0;
        int secure_count = 0;
        JSONArray belowArray = new JSONArray();
        JSONArray midArray = new JSONArray();
        JSONArray topArray = new JSONArray();
        JSONArray secureArray = new JSONArray();
        JSONObject belowJSON = new JSONObject();
        JSONObject midJSON = new JSONObject();
        JSONObject topJSON = new JSONObject();
        JSONObject secureJSON = new JSONObject();

        // This read is outside the try, so a missing compliance_id throws JSONException straight
        // to the caller.
        Long complianceID = json.getLong("compliance_id");
        JSONArray deviceList = json.optJSONArray("device_ids");

        // A null or empty device list is replaced by every managed resource returned by
        // BMPCommandRepository.
        if ((deviceList == null) || (deviceList.length() <= 0)) {
            deviceList = JSONUtil.getInstance().convertListToJSONArray(new BMPCommandRepository().getManagedResourceList());
            /*
             * IF device list not geiven then add all the devices 
             */
        }
        double secure_avg = 0.0D;
        try {
            JSONObject request = new JSONObject();
            request.put("compliance_id", complianceID);
            // Rule ids supplied by the caller are used as given; otherwise the policy's rule ids
            // are fetched into request.
            if (!json.has("rule_ids")) {
                new ComplianceProfileHandler().getRuleIDSForComplianceID(request);/*
                 * Add the rule-IDS for the given compliance policy
                 */
            } else {
                request.put("rule_ids", json.getJSONArray("rule_ids"));
            }
            // With org.json, putting a null value removes the key, so when no sub_rules are given
            // getSecurityPercentageForCompliancePolicy sees none and does not narrow by sub-rule.
            request.put("sub_rules", json.optJSONArray("sub_rules"));
            // The same request object is reused for every device, with only device_id overwritten
            // on each pass.
            for (int i = 0; i < deviceList.length(); i++) {
                request.put("device_id", deviceList.get(i));/*
                                                                  * for every device calculate the percentage of rules thats are compliant and increase the corresponding count
                                                                  */
                JSONObject responsePercentage = getSecurityPercentageForCompliancePolicy(request);
                // If the per-device call hit an exception, its response has no
                // security_percentage, get throws, and the catch leaves this response empty
                // because every put happens after the loop.
                double securityPercentage = ((Number) responsePercentage.get("security_percentage")).doubleValue();
                // -1 means no matching status data for the device. Such devices are left out of
                // every bucket and out of the sum but still count in the divisor. For example,
                // scores 100, 60, -1 and -1 give 160 / 4 = 40.
                if (securityPercentage != -1.0D) {
                    // A score of 0, meaning no compliant sub-rule, falls into this first bucket.
                    if (securityPercentage <= 25.0D) {/*
                                                      * The comparator for increamenting the respective counts
                                                      */
                        below25Count++;
                        belowArray.put(deviceList.get(i));
                    } else if ((securityPercentage > 25.0D) && (securityPercentage <= 50.0D)) {
                        range25_50Count++;
                        midArray.put(deviceList.get(i));
                    } else if ((securityPercentage > 50.0D) && (securityPercentage <= 95.0D)) {
                        range50_95Count++;
                        topArray.put(deviceList.get(i));
                    } else {
                        secure_count++;
                        secureArray.put(deviceList.get(i));
                    }
                    secure_avg += securityPercentage;
                }
            }
            // When every device was skipped or scored 0, the average stays 0.0 and no division is
            // done.
            if ((secure_avg > 0.0D) && (deviceList.length() > 0)) {
                secure_avg /= deviceList.length();
            }

            belowJSON.put("count", below25Count);
            belowJSON.put("device_ids", belowArray);
            midJSON.put("count", range25_50Count);
            midJSON.put("device_ids", midArray);
            topJSON.put("count", range50_95Count);
            topJSON.put("device_ids", topArray);
            secureJSON.put("count", secure_count);
            secureJSON.put("device_ids", secureArray);
            // The keys name the bucket ranges used above; each bucket holds its count and the
            // matching device ids.
            response.put("percentage_25", belowJSON);
            response.put("percentage_26_50", midJSON);
            response.put("percentage_51_95", topJSON);
            response.put("secure", secureJSON);
            response.put("secure_avg_score", secure_avg);/*
                                                              * Add the counts and the values to the JSONObject and return the values
                                                              */
        } catch (Exception ex) {
            complianceLogger.log(Level.SEVERE, "Exception occured while getting the compliance data \n\n" + ex);
        }
        return response;
    }

    /**
     * Get the compliance details for each devices
     * @param deviceDetails -->1) compliance_ids (optional, if not given the compliance policies applied to the device are used)
     *         2) device_ids
     * @return Compliance details for the devices given
     * @throws org.json.JSONException
     */
    public JSONArray getCompllianceDetailsForDevice(JSONObject deviceDetails) throws JSONException {

        // device_ids is read outside the try, so a missing key throws JSONException to the caller
        // and a non-array value raises ClassCastException.
        JSONArray device_ids = (JSONArray) deviceDetails.get("device_ids");

        JSONArray compliance_ids = deviceDetails.optJSONArray("compliance_ids");

        /*
         * SQ to get the overall status of the individual rules of a parent compliance policy with corresponding status, resource id
         */
        SelectQuery resourceOverAllStatus = new SelectQueryImpl(Table.getTable("RuleStatusForResource"));
        resourceOverAllStatus.addJoin(new Join("RuleStatusForResource", "CompliancePolicyRuleMapping", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));

        Column ruleCount = new Column("RuleStatusForResource", "RULE_ID").count();
        ruleCount.setColumnAlias("COUNT");
        Column resourceColumn = new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID");
        Column statusColumn = new Column("RuleStatusForResource", "STATUS");

        resourceOverAllStatus.addSelectColumn(ruleCount);
        resourceOverAllStatus.addSelectColumn(resourceColumn);
        resourceOverAllStatus.addSelectColumn(statusColumn);

        List gpcColumns = new ArrayList();
        gpcColumns.add(statusColumn);
        gpcColumns.add(resourceColumn);
        GroupByClause gpc = new GroupByClause(gpcColumns);
        resourceOverAllStatus.setGroupByClause(gpc);

        /*
         * SQ to get the count of each type of rules that are of different criticality
         */
        SelectQuery ruleCriticalityCount = new SelectQueryImpl(Table.getTable("RuleStatusForResource"));
        ruleCriticalityCount.addJoin(new Join("RuleStatusForResource", "RulesWeightage", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
        ruleCriticalityCount.addJoin(new Join("RuleStatusForResource", "CompliancePolicyRuleMapping", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));

        Column criticality = new Column("RulesWeightage", "WEIGHTAGE");

        ruleCriticalityCount.addSelectColumn(ruleCount);
        ruleCriticalityCount.addSelectColumn(resourceColumn);
        ruleCriticalityCount.addSelectColumn(criticality);

        List gpcColumnsWeightage = new ArrayList();
        gpcColumnsWeightage.add(criticality);
        gpcColumnsWeightage.add(resourceColumn);
        GroupByClause gpcWeight = new GroupByClause(gpcColumnsWeightage);
        ruleCriticalityCount.setGroupByClause(gpcWeight);

        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JSONArray DeviceArray = new JSONArray();
        JSONArray complianceArray;
        try {
            // One connection is held for the whole method. The helper methods called inside the
            // loop open their own.
            conn = rapi.getConnection();
            for (int i = 0; i < device_ids.length(); i++) {
                complianceArray = new JSONArray();
                // Re-read for each device because the fallback below overwrites compliance_ids.
                // Without this, the second device would reuse the first device's applied policies.
                compliance_ids = deviceDetails.optJSONArray("compliance_ids");
                // With no ids given, finds the policies applied to this device by joining its
                // recent profiles of PROFILE_TYPE 64500 to CollectionToCompliance. Every matching
                // row adds its COMPLIANCE_ID.
                if ((compliance_ids == null) || (compliance_ids.length() <= 0)) {
                    SelectQuery complianceIDSQ = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
                    complianceIDSQ.addJoin(new Join("RecentProfileForResource", "CollectionToCompliance", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
                    complianceIDSQ.addJoin(new Join("RecentProfileForResource", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
                    Criteria deviceCriteria = new Criteria(new Column("RecentProfileForResource", "RESOURCE_ID"), device_ids.get(i), QueryConstants.EQUAL);
                    Criteria cr = new Criteria(new Column("Profile", "PROFILE_TYPE"), 64500, QueryConstants.EQUAL);
                    complianceIDSQ.setCriteria(deviceCriteria.and(cr));
                    complianceIDSQ.addSelectColumn(new Column((String) null, "*"));
                    DataObject complianceAppliedDO = DataAccess.get(complianceIDSQ);
                    compliance_ids = JSONUtil.getInstance().convertListToJSONArray(DBUtil.getColumnValuesAsList(complianceAppliedDO.getRows("CollectionToCompliance"), "COMPLIANCE_ID"));
                }
                for (int j = 0; j < compliance_ids.length(); j++) {
                    JSONObject temp = new JSONObject();/*
                                                                 * For each Compliance-ID get the compliance details of the devices
                                                                 */
                    temp.put("rule_ids", JSONUtil.getInstance().convertListToJSONArray(DBUtil.getDistinctColumnValue("CompliancePolicyRuleMapping", "RULE_ID", new Criteria(new Column("CompliancePolicyRuleMapping", "COMPLIANCE_ID"), compliance_ids.get(j), QueryConstants.EQUAL))));
                    temp.put("device_id", device_ids.get(i));
                    // The cast requires Long ids. Any other number type throws, and the catch
                    // returns only the devices completed before it.
                    temp.put("compliance_id", (Long) compliance_ids.get(j));
                    Criteria cr = new Criteria(new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID"), device_ids.get(i), QueryConstants.EQUAL);
                    cr = cr.and(new Criteria(new Column("RuleStatusForResource", "STATUS"), 0, QueryConstants.EQUAL));
                    cr = cr.and(new Criteria(new Column("CompliancePolicyRuleMapping", "COMPLIANCE_ID"), temp.get("compliance_id"), QueryConstants.EQUAL));
                    ruleCriticalityCount.setCriteria(cr);

                    resourceOverAllStatus.setCriteria(new Criteria(new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID"), device_ids.get(i), QueryConstants.EQUAL).and(new Criteria(new Column("CompliancePolicyRuleMapping", "COMPLIANCE_ID"), temp.get("compliance_id"), QueryConstants.EQUAL)).and(new Criteria(new Column("RuleStatusForResource", "RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(temp.getJSONArray("rule_ids")).toArray(), QueryConstants.IN)));

                    JSONObject json = new JSONObject();
                    temp.put("sub_rules", deviceDetails.optJSONArray("sub_rules"));
                    // Copies security_percentage, rule_status and compliance_id from the
                    // per-policy score into this entry.
                    JSONUtil.getInstance().putAll(json, getSecurityPercentageForCompliancePolicy(temp));
                    JSONObject tempCat = new JSONObject();
                    tempCat.put("resource_id", device_ids.get(i));
                    tempCat.put("compliance_id", temp.get("compliance_id"));
                    // Passes the same temp (device_id, rule_ids, sub_rules), so category scores
                    // use the same rule and sub-rule filters as the policy score.
                    json.put("category_details", getComplianceRulesSecurityPercentage(temp));
                    complianceArray.put(json);/*
                                                     * Get the compliance details for the individual device.
                                                     */

                }
                JSONObject deviceJSON = new JSONObject();
                deviceJSON.put("device_id", device_ids.get(i));
                deviceJSON.put("compliance_details", complianceArray);
                DeviceArray.put(deviceJSON);
            }
        } catch (Exception ex) {
            // On failure DeviceArray is still returned and holds every device finished before the
            // exception.
            complianceLogger.log(Level.SEVERE, null, ex);
        } finally {
            if (ds != null) {
                try {
                    ds.close();/*
                     * Close the conections
                     */
                } catch (SQLException ex) {
                    complianceLogger.log(Level.SEVERE, null, ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    complianceLogger.log(Level.SEVERE, null, ex);
                }
            }
        }
        return DeviceArray;
    }

    /**
     * Averages the WEIGHTAGE of a rule's sub-rules, optionally narrowed by sub_rule_ids, using
     * integer division, and maps the result to a level: above 10 up to 15 gives 3, above 5 up to
     * 10 gives 2, 5 or less gives 1, and anything above 15 stays 0. For example, weights 15, 10
     * and 5 give 30 / 3 = 10, which is level 2, while 15 and 10 give 25 / 2 = 12, which is level
     * 3. With no matching sub-rule rows, count stays 0 and the division throws ArithmeticException
     * to the caller.
     */
    public int getCriticality(JSONObject json) throws JSONException, DataAccessException {/*
                                                                                                * To get the criticality of the rule (critical/medium/low)
                                                                                                */

        Long ruleID = json.getLong("rule_id");
        JSONArray subRuleIds = new JSONArray();
        subRuleIds = json.optJSONArray("sub_rule_ids");
        Criteria cr = new Criteria(new Column("ComplianceRuleRelationship", "RULE_ID"), ruleID, QueryConstants.EQUAL);
        if ((subRuleIds != null) && (subRuleIds.length() > 0)) {
            cr = cr.and(new Criteria(new Column("ComplianceRuleRelationship", "SUB_RULE_ID"), subRuleIds, QueryConstants.IN));
        }
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ComplianceRuleRelationship"));
        // Joins on SUB_RULE_ID, so the weightage rows fetched are those of the sub-rules, not of
        // the parent rule.
        sq.addJoin(new Join("ComplianceRuleRelationship", "RulesWeightage", new String[]{"SUB_RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
        sq.addSelectColumn(new Column(null, "*"));
        sq.setCriteria(cr);
        DataObject dataObject = DataAccess.get(sq);
        Iterator subRulesItr = dataObject.getRows("ComplianceRuleRelationship");
        int weightavg = 0;
        int status = 1;
        weightavg = 0;
        int count = 0;
        while (subRulesItr.hasNext()) {/*
                                         * Factoring the values of the weight-age as a part of getting the criticality of the rule
                                         */
            Row subRuleRow = (Row) subRulesItr.next();
            // Looks up the weightage in the already fetched DataObject, so no further database
            // round trip happens per sub-rule.
            Row weightageRow = dataObject.getRow("RulesWeightage", new Criteria(new Column("RulesWeightage", "RULE_ID"), subRuleRow.get("SUB_RULE_ID"), QueryConstants.EQUAL));
            weightavg += (Integer) weightageRow.get("WEIGHTAGE");
            count++;
        }
        int weight = weightavg / count;
        int ctiticaltiy = 0;
        if ((weight > 10) && (weight <= 15)) {
            ctiticaltiy = 3;
        } else if ((weight > 5) && (weight <= 10)) {
            ctiticaltiy = 2;
        } else if (weight <= 5) {
            ctiticaltiy = 1;
        }
        return ctiticaltiy;
    }

    /**
     * 
     * @param json --> 1) device_id
     *         2) compliance-id
     *         3) rule_ids
     *         4) sub_rules(optional)
     * @return the security percentage details
     * @throws org.json.JSONException
     */
    public JSONObject getSecurityPercentageForCompliancePolicy(JSONObject json) throws JSONException {
        JSONObject response = new JSONObject();/*
                                                         * Response to send the percentage details for the compliance
                                                         */
        JSONArray subRules = json.optJSONArray("sub_rules");
        // The join chain runs from policy to parent rule, to its sub-rules, to their status rows,
        // to their weightage, and on to the managed-computer tables. All joins are inner, so
        // sub-rules without a status row for the device, without a weightage row, or on an
        // unmanaged device are dropped.
        SelectQuery sq = new SelectQueryImpl(Table.getTable("CompliancePolicyRuleMapping"));
        sq.addJoin(new Join("CompliancePolicyRuleMapping", "ComplianceRules", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ComplianceRules", "ComplianceRuleRelationship", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ComplianceRuleRelationship", "RuleStatusForResource", new String[]{"SUB_RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("RuleStatusForResource", "RulesWeightage", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("RuleStatusForResource", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));

        Column statusColumn = new Column("RuleStatusForResource", "STATUS");
        Column ruleIdColumn = new Column("RuleStatusForResource", "RULE_ID");
        Column ruleNameColumn = new Column("ComplianceRules", "RULE_NAME");
        Column ruleWeightage = new Column("RulesWeightage", "WEIGHTAGE");
        // Selecting all columns makes the DataObject carry rows of every joined table, which the
        // loop reads back with getRows and getRow.
        sq.addSelectColumn(new Column((String) null, "*"));
        List groupByColumns = new ArrayList();

        groupByColumns.add(statusColumn);
        groupByColumns.add(ruleNameColumn);
        groupByColumns.add(ruleWeightage);
        groupByColumns.add(ruleIdColumn);
        GroupByClause groupByClause = new GroupByClause(groupByColumns);
        sq.addSortColumn(new SortColumn(ruleNameColumn, true));

        // Restricts parent rules to the given rule_ids. When sub_rules is present, status rows are
        // further narrowed to those sub-rule ids.
        Criteria ruleCriteria = new Criteria(new Column("ComplianceRules", "RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(json.getJSONArray("rule_ids")).toArray(), QueryConstants.IN);
        if (subRules != null) {
            Criteria subRulesCriteria = new Criteria(new Column("RuleStatusForResource", "RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(subRules).toArray(), QueryConstants.IN);
            ruleCriteria = ruleCriteria.and(subRulesCriteria);
        }
        // The device filter is part of the query, so every RuleStatusForResource row in the
        // DataObject belongs to this one device. That is why the loop can look status rows up by
        // RULE_ID alone.
        sq.setCriteria(new Criteria(new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID"), json.get("device_id"), QueryConstants.EQUAL).and(new Criteria(new Column("CompliancePolicyRuleMapping", "COMPLIANCE_ID"), json.get("compliance_id"), QueryConstants.EQUAL)).and(ruleCriteria)
                .and(BMPCriteria.getManagedCriteria()));
        JSONArray statusArray = new JSONArray();

        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            float weightagePercent = 0.0F;// To get the %age of compliance rating
            conn = rapi.getConnection();
            DataObject complianceDO = DataAccess.get(sq);
            // -1.0 marks a device with no matching data; getPercentageDetailsForCompliance skips
            // such devices.
            if (((complianceDO == null) || (complianceDO.isEmpty()))) {
                response.put("security_percentage", -1.0D);
                return response;
            }
            List subrulesList = new ArrayList();
            Iterator parentRules = complianceDO.getRows("ComplianceRules");/*
                                                                                 * fetch distinct rules related to compliance-ID
                                                                                 */
            ArrayList subRuleArray = new ArrayList();
            ArrayList parentRuleArray = new ArrayList();
            int criticalCount = 0;
            int mediumCount = 0;
            int lowCount = 0;
            // Each parent row came through the inner join with ComplianceRuleRelationship, so it
            // has at least one sub-rule row and count is at least one.
            while (parentRules.hasNext()) {
                Row parentRow = (Row) parentRules.next();
                Long subRuleID = (Long) parentRow.get("RULE_ID");
                String ruleName = (String) parentRow.get("RULE_NAME");
                // subRuleID and rule_id both hold the parent row's RULE_ID.
                Long rule_id = (Long) parentRow.get("RULE_ID");

                Iterator subRulesItr = complianceDO.getRows("ComplianceRuleRelationship", new Criteria(new Column("ComplianceRuleRelationship", "RULE_ID"), subRuleID, QueryConstants.EQUAL));
                int weightavg = 0;
                int status = 1;
                weightavg = 0;
                int count = 0;
                int tempStatus = 1;
                // tempStatus starts at 1. Any sub-rule at 0 sets it to 0 for good, because the -1
                // branch only fires while it is still 1. For example, sub-rule statuses 1, -1 then
                // 0 end at 0, and -1 then 1 end at -1.
                while (subRulesItr.hasNext()) {/*
                                                 * For all the sub-rules obtain the corresponding weightage and then obtain the compliance status of the parent-rule from sub-rules
                                                 */
                    Row subRuleRow = (Row) subRulesItr.next();
                    Row weightageRow = complianceDO.getRow("RulesWeightage", new Criteria(new Column("RulesWeightage", "RULE_ID"), subRuleRow.get("SUB_RULE_ID"), QueryConstants.EQUAL));
                    weightavg += (Integer) weightageRow.get("WEIGHTAGE");
                    status = (Integer) complianceDO.getRow("RuleStatusForResource", new Criteria(new Column("RuleStatusForResource", "RULE_ID"), subRuleRow.get("SUB_RULE_ID"), QueryConstants.EQUAL)).get("STATUS");
                    // Only a compliant sub-rule adds its weightage to the numerator. The total is
                    // shared across all parent rules of the policy, not reset per parent.
                    if (status == 1) {
                        weightagePercent += ((Integer) weightageRow.get("WEIGHTAGE") * status);
                    } else if (status == 0) {
                        tempStatus = 0;
                    } else if ((status == -1) && (tempStatus == 1)) {
                        tempStatus = -1;
                    }
                    subRuleArray.add(subRuleRow.get("SUB_RULE_ID"));
                    count++;
                }
                // Same integer average and level mapping as getCriticality, applied here to the
                // sub-rules fetched for this parent.
                int weight = weightavg / count;
                int ctiticaltiy = 0;
                if ((weight > 10) && (weight <= 15)) {
                    ctiticaltiy = 3;
                } else if ((weight > 5) && (weight <= 10)) {
                    ctiticaltiy = 2;
                } else if (weight <= 5) {
                    ctiticaltiy = 1;
                }/*
                 * Store the criticality values of the corresponding rules and the statuses of the complaince 
                 */
                JSONObject tempJSON = new JSONObject();
                tempJSON.put("compliant_status", tempStatus);
                tempJSON.put("rule_name", ruleName);
                tempJSON.put("criticality", ctiticaltiy);
                tempJSON.put("rule_id", rule_id);
                statusArray.put(tempJSON);
                subrulesList.add(rule_id);
                parentRuleArray.add(subRuleID);
            }

            // The denominator is the total weight of the matched sub-rule ids: the number of
            // weight-10 rows times 10, plus weight-15 rows times 15, plus weight-5 rows times 5.
            // These counts come from the database rather than the DataObject, and weights other
            // than 5, 10 and 15 add nothing. For example, sub-rules weighted 15, 10 and 5 with the
            // 15 and 5 ones compliant give 20 / 30 * 100 ≈ 66.7.
            Criteria rulesCriteria = new Criteria(new Column("RulesWeightage", "RULE_ID"), subRuleArray.toArray(), QueryConstants.IN);

            Criteria high = new Criteria(new Column("RulesWeightage", "WEIGHTAGE"), 15, QueryConstants.EQUAL);/*
                                                                                         * weightages for criticality of rules
                                                                                         */
            Criteria medium = new Criteria(new Column("RulesWeightage", "WEIGHTAGE"), 10, QueryConstants.EQUAL);
            Criteria low = new Criteria(new Column("RulesWeightage", "WEIGHTAGE"), 5, QueryConstants.EQUAL);
            // Dividing only when the numerator is non-zero avoids 0/0; a device with no compliant
            // sub-rule scores 0.0.
            if (weightagePercent != 0) {
                weightagePercent = weightagePercent / (((DBUtil.getRecordCount("RulesWeightage", "RULE_ID", medium.and(rulesCriteria)) * 10) + (DBUtil.getRecordCount("RulesWeightage", "RULE_ID", high.and(rulesCriteria)) * 15) + (DBUtil.getRecordCount("RulesWeightage", "RULE_ID", low.and(rulesCriteria)) * 5))) * 100.0F;
            }
            response.put("security_percentage", weightagePercent);
            response.put("rule_status", statusArray);
            response.put("compliance_id", json.get("compliance_id"));
        } catch (Exception ex) {
            // After an exception the response has no security_percentage key, which makes the
            // caller's get on that key throw.
            complianceLogger.log(Level.SEVERE, "exception occured while getting the percentage details of the compliance data" + ex);
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    complianceLogger.log(Level.SEVERE, "while closing the data set exception occured: " + ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    complianceLogger.log(Level.SEVERE, "while closing the connection exception occured" + ex);
                }
            }
        }
        return response;
    }

    /**
     * 
     * @param details --> 1) rule_ids(optional)
     * @return The details of the rules
     * @throws org.json.JSONException
     */
    public JSONArray getAllRulesDetails(JSONObject details) throws JSONException {

        // An absent or empty rule_ids means every RULE_TYPE 200 rule is returned.
        JSONArray ruleIds = details.optJSONArray("rule_ids");

        SelectQuery RulesSq = new SelectQueryImpl(Table.getTable("ComplianceRules"));
        // An inner join, so rules without a RulesDetailsExtn row are left out of the result.
        RulesSq.addJoin(new Join("ComplianceRules", "RulesDetailsExtn", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));

        Criteria cr = new Criteria(new Column("ComplianceRules", "RULE_TYPE"), 200, QueryConstants.EQUAL);
        if ((ruleIds != null) && (ruleIds.length() > 0)) {
            List ruleIdList = JSONUtil.getInstance().convertJSONArrayTOList(ruleIds);
            cr = cr.and(new Criteria(new Column("ComplianceRules", "RULE_ID"), ruleIdList.toArray(), QueryConstants.IN));
        }
        RulesSq.setCriteria(cr);
        Column rule_id = new Column("ComplianceRules", "RULE_ID");
        Column rule_display_name = new Column("RulesDetailsExtn", "RULE_DISPLAY_NAME");
        Column rule_name = new Column("ComplianceRules", "RULE_NAME");
        Column rule_description = new Column("RulesDetailsExtn", "RULE_DESCRIPTION");
        RulesSq.addSelectColumn(rule_id);
        RulesSq.addSelectColumn(rule_display_name);
        RulesSq.addSelectColumn(rule_name);
        RulesSq.addSelectColumn(rule_description);

        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JSONArray rulesArray = new JSONArray();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(RulesSq, conn);
            while (ds.next()) {
                JSONObject tempJSON = new JSONObject();
                String ruleName = (String) ds.getValue("RULE_NAME");
                String ruleDescription = (String) ds.getValue("RULE_DESCRIPTION");
                String ruleDisplayname = (String) ds.getValue("RULE_DISPLAY_NAME");
                Long ruleID = (Long) ds.getValue("RULE_ID");
                tempJSON.put("rule_name", ruleName);
                tempJSON.put("rule_display_name", ruleDisplayname);
                tempJSON.put("rule_description", ruleDescription);
                tempJSON.put("rule_id", ruleID);
                // Finds each parent of this rule that has RULE_TYPE 5000 and returns their names
                // as the rule's categories. This costs one extra query per rule returned.
                SelectQuery sq = new SelectQueryImpl(Table.getTable("ComplianceRuleRelationship"));
                sq.addJoin(new Join("ComplianceRuleRelationship", "ComplianceRules", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
                sq.addSelectColumn(new Column((String) null, "*"));
                sq.setCriteria(new Criteria(new Column("ComplianceRuleRelationship", "SUB_RULE_ID"), ruleID, QueryConstants.EQUAL).and(new Criteria(new Column("ComplianceRules", "RULE_TYPE"), 5000, QueryConstants.EQUAL)));
                DataObject categoryMappingDO = DataAccess.get(sq);
                Iterator getCategoryGroupItr = categoryMappingDO.getRows("ComplianceRules");
                tempJSON.put("categories", new JSONArray(DBUtil.getColumnValues(getCategoryGroupItr, "RULE_NAME")));
                /*
                 * get the category details of the rule a part of this rule
                 */
                rulesArray.put(tempJSON);
            }
        } catch (Exception ex) {
            // Only the exception's cause is logged. The rules collected before the failure are
            // still returned.
            complianceLogger.log(Level.SEVERE, "exception occured while getting the rules details for the compliance" + ex.getCause());
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    complianceLogger.log(Level.SEVERE, null, ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    complianceLogger.log(Level.SEVERE, null, ex);
                }
            }
        }
        return rulesArray;
    }

    /**
     * 
     * @param json --> 1) device_id
     *         2) complinace_id
     *         3) rule_ids(optional)
     * @return the compliance details of the rules which are filtered based on the category
     * @throws org.json.JSONException
     * @throws com.adventnet.persistence.DataAccessException
     * @throws java.lang.Exception
     */
    public JSONArray getComplianceRulesSecurityPercentage(JSONObject json) throws JSONException, DataAccessException, Exception {/*
                                                                                                                                         * To obtain the devices list and obtain the status of the each of the rules that are related to compliance-ID
                                                                                                                                         */

        Long device_id = json.getLong("device_id");

        JSONArray rule_ids = json.optJSONArray("rule_ids");
        JSONArray sub_rule_ids = json.optJSONArray("sub_rules");
        // Two iterators come from the same query because the first is consumed in building the id
        // list, while the second drives the category loop.
        Iterator categories = DBUtil.getRowsFromDB("ComplianceRules", "RULE_TYPE", 5000);
        Iterator categoryItr = DBUtil.getRowsFromDB("ComplianceRules", "RULE_TYPE", 5000);
        // The list holds every RULE_TYPE 5000 category id plus the given rule ids. It serves as
        // the allowed SUB_RULE_ID values of the first relationship alias when rule_ids is
        // non-empty.
        List rulesIDList = DBUtil.getColumnValuesAsList(categories, "RULE_ID");
        rulesIDList.addAll(JSONUtil.getInstance().convertJSONArrayTOList(rule_ids));
        JSONArray responseArray = new JSONArray();
        SelectQuery applicableRules = new SelectQueryImpl(Table.getTable("ComplianceRules"));
        // The joins run from category to parent rule (ComplianceRuleRelationship), from parent to
        // its sub-rules (alias subRule), then to the device's status row for each sub-rule and
        // that sub-rule's weightage. The inner joins to the managed-computer tables mean only rows
        // with a status on a managed device survive.
        applicableRules.addJoin(new Join("ComplianceRules", "ComplianceRuleRelationship", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, "ComplianceRules", "ComplianceRuleRelationship", Join.LEFT_JOIN));
        applicableRules.addJoin(new Join("ComplianceRuleRelationship", "ComplianceRuleRelationship", new String[]{"SUB_RULE_ID"}, new String[]{"RULE_ID"}, "ComplianceRuleRelationship", "subRule", Join.LEFT_JOIN));
        applicableRules.addJoin(new Join("ComplianceRuleRelationship", "RuleStatusForResource", new String[]{"SUB_RULE_ID"}, new String[]{"RULE_ID"}, "subRule", "RuleStatusForResource", Join.LEFT_JOIN));
        applicableRules.addJoin(new Join("RuleStatusForResource", "RulesWeightage", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));
        applicableRules.addJoin(new Join("RuleStatusForResource", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        applicableRules.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
        applicableRules.addSelectColumn(new Column((String) null, "*"));
        Criteria complianceRuleCriteria = new Criteria(new Column("ComplianceRuleRelationship", "SUB_RULE_ID"), rulesIDList.toArray(), QueryConstants.IN);
        Criteria deviceCriteria = new Criteria(new Column("RuleStatusForResource", "MANAGED_RESOURCE_ID"), device_id, QueryConstants.EQUAL).and(BMPCriteria.getManagedCriteria());/*
         * Criteria for the device-id
         */
        Criteria ruleCriteria = new Criteria(new Column("ComplianceRuleRelationship", "SUB_RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(json.getJSONArray("rule_ids")).toArray(), QueryConstants.IN);
        Criteria subRuleCriteria = new Criteria(new Column("RuleStatusForResource", "RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(sub_rule_ids).toArray(), QueryConstants.IN);
        // When sub_rules is given, only status rows of those sub-rules are kept.
        if (sub_rule_ids != null) {
            deviceCriteria = deviceCriteria.and(subRuleCriteria);
        }
        if ((rule_ids != null) && (rule_ids.length() > 0)) {
            applicableRules.setCriteria(complianceRuleCriteria.and(deviceCriteria));
        } else {
            applicableRules.setCriteria(deviceCriteria);
        }
        RelationalAPI.getInstance().getSelectSQL(applicableRules);
        DataObject complianceDO = DataAccess.get(applicableRules);
        // A device with no matching rows gets an empty array rather than per-category zero
        // entries.
        if ((complianceDO == null) || (complianceDO.isEmpty())) {
            return responseArray;
        }
        complianceDO.getRows("ComplianceRules");
        // Iterates every category row, not just categories that have matching data. Those without
        // matches still get an entry with a 0 score and empty rule sets.
        while (categoryItr.hasNext()) {
            JSONObject percentJSON = new JSONObject();
            Row currentRuleRow = (Row) categoryItr.next();
            float weightagePercent = 0.0F;
            int type = (Integer) currentRuleRow.get("RULE_TYPE");
            if (type > 200) {
                // Relationship rows with this category as RULE_ID; their SUB_RULE_ID is a parent
                // rule inside the category.
                Iterator parentRules = complianceDO.getRows("ComplianceRuleRelationship", new Criteria(new Column("ComplianceRuleRelationship", "RULE_ID"), currentRuleRow.get("RULE_ID"), QueryConstants.EQUAL));
                ArrayList subRuleArray = new ArrayList();
                ArrayList parentRuleArray = new ArrayList();
                int criticalCount = 0;
                int mediumCount = 0;
                HashSet compliantRules = new HashSet();
                HashSet nonCompliantRules = new HashSet();
                HashSet yetToScanRules = new HashSet();
                int lowCount = 0;
                while (parentRules.hasNext()) {
                    Long subRuleID = (Long) ((Row) parentRules.next()).get("SUB_RULE_ID");
                    // Rows under the subRule alias list the parent rule's own sub-rules.
                    Iterator subRulesItr = complianceDO.getRows("subRule", new Criteria(new Column("subRule", "RULE_ID"), subRuleID, QueryConstants.EQUAL));
                    int weightavg = 0;
                    int status = 1;
                    int tempStatus = 1;
                    // Uses the same status folding as getSecurityPercentageForCompliancePolicy:
                    // any 0 wins, then any -1, else 1. The weight numerator here is shared across
                    // every parent rule in the category.
                    while (subRulesItr.hasNext()) {
                        Row subRuleRow = (Row) subRulesItr.next();
                        Row weightageRow = complianceDO.getRow("RulesWeightage", new Criteria(new Column("RulesWeightage", "RULE_ID"), subRuleRow.get("SUB_RULE_ID"), QueryConstants.EQUAL));
                        weightavg += (Integer) weightageRow.get("WEIGHTAGE");
                        status = (Integer) complianceDO.getRow("RuleStatusForResource", new Criteria(new Column("RuleStatusForResource", "RULE_ID"), subRuleRow.get("SUB_RULE_ID"), QueryConstants.EQUAL)).get("STATUS");
                        if (status == 1) {
                            weightagePercent += (((Integer) weightageRow.get("WEIGHTAGE") * (Integer) complianceDO.getRow("RuleStatusForResource", new Criteria(new Column("RuleStatusForResource", "RULE_ID"), subRuleRow.get("SUB_RULE_ID"), QueryConstants.EQUAL)).get("STATUS")));
                        } else if (status == 0) {
                            tempStatus = 0;
                        } else if ((status == -1) && (tempStatus == 1)) {
                            tempStatus = -1;
                        }
                        subRuleArray.add(subRuleRow.get("SUB_RULE_ID"));
                    }
                    // Each parent rule id lands in exactly one of the three sets according to its
                    // folded status.
                    if (tempStatus == 1) {
                        compliantRules.add(subRuleID);
                    } else if (tempStatus == 0) {
                        nonCompliantRules.add(subRuleID);
                    } else if (tempStatus == -1) {
                        yetToScanRules.add(subRuleID);
                    }
                    int weight = weightavg / 3;
                    if ((weight > 10) && (weight <= 15)) {
                        criticalCount++;
                    } else if ((weight > 5) && (weight <= 10)) {
                        mediumCount++;
                    } else if (weight <= 5) {
                        lowCount++;
                    }
                    parentRuleArray.add(subRuleID);
                }
                // The denominator is built the same weighted way as in
                // getSecurityPercentageForCompliancePolicy, but limited to the sub-rules met in
                // this category.
                Criteria subRulesApplicableForWeightage = new Criteria(new Column("RulesWeightage", "RULE_ID"), subRuleArray.toArray(), QueryConstants.IN);
                Criteria high = new Criteria(new Column("RulesWeightage", "WEIGHTAGE"), 15, QueryConstants.EQUAL);
                Criteria medium = new Criteria(new Column("RulesWeightage", "WEIGHTAGE"), 10, QueryConstants.EQUAL);
                Criteria low = new Criteria(new Column("RulesWeightage", "WEIGHTAGE"), 5, QueryConstants.EQUAL);
                if (weightagePercent != 0) {
                    weightagePercent = weightagePercent / (((DBUtil.getRecordCount("RulesWeightage", "RULE_ID", medium.and(subRulesApplicableForWeightage)) * 10) + (DBUtil.getRecordCount("RulesWeightage", "RULE_ID", high.and(subRulesApplicableForWeightage)) * 15) + (DBUtil.getRecordCount("RulesWeightage", "RULE_ID", low.and(subRulesApplicableForWeightage)) * 5))) * 100.0F;
                }
                // The HashSets are stored as JSON arrays. rule_name and rule_id identify the
                // category, not a parent rule.
                percentJSON.put("security_percentage", weightagePercent);
                percentJSON.put("yet_to_scan", yetToScanRules);
                percentJSON.put("non_compliant_rules", nonCompliantRules);
                percentJSON.put("compliant_rules", compliantRules);

                percentJSON.put("rule_name", (String) currentRuleRow.get("RULE_NAME"));
                percentJSON.put("rule_id", (Long) currentRuleRow.get("RULE_ID"));
                responseArray.put(percentJSON);
            }
        }
        return responseArray;
    }

    public JSONObject getAvailableRuleTypes() {
        JSONObject response = new JSONObject();
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ComplianceRules"));

        // Returns each distinct RULE_TYPE that passes the comparison against 200, under the alias
        // read in the loop.
        Column distinctRuleType = new Column("ComplianceRules", "RULE_TYPE").distinct();
        distinctRuleType.setColumnAlias("distinct_rule_type");
        sq.addSelectColumn(distinctRuleType);
        sq.setCriteria(new Criteria(new Column("ComplianceRules", "RULE_TYPE"), 200, 7));

        Connection conn = null;
        DataSet ds = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        JSONArray ruleTypes = new JSONArray();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                ruleTypes.put(ds.getValue("distinct_rule_type"));
            }
            response.put("rule_types", ruleTypes);
        } catch (Exception ex) {
            // On failure the response lacks "rule_types", so getApplicableRuleTypes then throws
            // JSONException from its getJSONArray call.
            complianceLogger.log(Level.SEVERE, "exception occured while getting the available rule types for the compliance" + ex.getCause());
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (SQLException e) {
                complianceLogger.log(Level.INFO, "Exception in closing ds connection", e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                complianceLogger.log(Level.INFO, "Exception in closing ds connection", e);
            }
        }
        return response;
    }

    public JSONObject getApplicableRuleTypes(JSONObject jsonObject) throws JSONException {
        // A stored type is applicable when every bit set in rule_type is also set in it, because
        // (type ^ c) & type equals type & ~c. For example, type 6 (110) accepts 7 (111), since 6 ^
        // 7 = 1 and 1 & 6 = 0, but rejects 5 (101), since 6 ^ 5 = 3 and 3 & 6 = 2.
        int type = jsonObject.getInt("rule_type");
        JSONArray ruleTypes = getAvailableRuleTypes().getJSONArray("rule_types");
        JSONArray applicableRuleTypes = new JSONArray();
        int checktype;
        for (int i = 0; i < ruleTypes.length(); i++) {
            // The cast expects the DataSet to return RULE_TYPE values as Integer.
            checktype = (Integer) ruleTypes.get(i);
            checktype = type ^ checktype;
            if ((checktype & type) == 0) {
                applicableRuleTypes.put(ruleTypes.get(i));
            }
        }
        // Mutates and returns the caller's object, which getApplicableRuleIdsForRuleTypes relies
        // on to read the list back.
        jsonObject.put("applicable_rule_types", applicableRuleTypes);
        return jsonObject;
    }

    public JSONObject getApplicableRuleIdsForRuleTypes(JSONObject jsonObject) throws Exception {
        // Fills "applicable_rule_types" into jsonObject; the next line reads it from there.
        getApplicableRuleTypes(jsonObject);
        JSONArray applicableTypes = jsonObject.getJSONArray("applicable_rule_types");
        DataObject ruleDo = DataAccess.get("ComplianceRules", new Criteria(new Column("ComplianceRules", "RULE_TYPE"), JSONUtil.getInstance().convertJSONArrayTOList(applicableTypes).toArray(), QueryConstants.IN));
        Iterator itr = ruleDo.getRows("ComplianceRules");
        List ruleList = DBUtil.getColumnValuesAsList(itr, "RULE_ID");
        JSONArray ruleIds = new JSONArray();
        if (ruleList != null) {
            ruleIds = JSONUtil.getInstance().convertListToJSONArray(ruleList);
        }
        // Written under "sub_rule_ids", the key that getParentRuleStatusDetails, getCriticality
        // and getCategoryRulesDetails read to narrow sub-rules.
        jsonObject.put("sub_rule_ids", ruleIds);
        return jsonObject;
    }

    /**
     * 
     * @param jsonObject --> 1) rule_id
     * @throws java.lang.Exception
     */
    public JSONObject getRuleStatusDetails(JSONObject jsonObject) throws Exception {
        Long rule_id = jsonObject.getLong("rule_id");
        // Selects one rule's status rows, joined to the managed-computer tables so only managed
        // devices count.
        SelectQuery ruleStatusQuery = new SelectQueryImpl(Table.getTable("RuleStatusForResource"));
        ruleStatusQuery.addJoin(new Join("RuleStatusForResource", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        ruleStatusQuery.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
        ruleStatusQuery.addSelectColumn(new Column(null, "*"));
        Criteria ruleCriteria = new Criteria(new Column("RuleStatusForResource", "RULE_ID"), rule_id, QueryConstants.EQUAL);
        Criteria compliantCriteria = new Criteria(new Column("RuleStatusForResource", "STATUS"), 1, QueryConstants.EQUAL);
        Criteria nonCompliantCriteria = new Criteria(new Column("RuleStatusForResource", "STATUS"), 0, QueryConstants.EQUAL);
        Criteria notConfCriteria = new Criteria(new Column("RuleStatusForResource", "STATUS"), -1, QueryConstants.EQUAL);
        // Three separate fetches reuse one query. Each DataAccess.get runs before its criteria are
        // replaced, so every iterator holds only its own status.
        ruleStatusQuery.setCriteria(ruleCriteria.and(compliantCriteria).and(BMPCriteria.getManagedCriteria()));
        Iterator compliantItr = DataAccess.get(ruleStatusQuery).getRows("RuleStatusForResource");
        ruleStatusQuery.setCriteria(ruleCriteria.and(nonCompliantCriteria).and(BMPCriteria.getManagedCriteria()));
        Iterator nonCompliantItr = DataAccess.get(ruleStatusQuery).getRows("RuleStatusForResource");
        ruleStatusQuery.setCriteria(ruleCriteria.and(notConfCriteria).and(BMPCriteria.getManagedCriteria()));
        Iterator notConfliantItr = DataAccess.get(ruleStatusQuery).getRows("RuleStatusForResource");
        Set complianceDevices = new HashSet(DBUtil.getColumnValuesAsList(compliantItr, "MANAGED_RESOURCE_ID"));
        Set nonComplianceDevices = new HashSet(DBUtil.getColumnValuesAsList(nonCompliantItr, "MANAGED_RESOURCE_ID"));
        Set notConfComplianceDevices = new HashSet(DBUtil.getColumnValuesAsList(notConfliantItr, "MANAGED_RESOURCE_ID"));
        // Sets precedence so the three sets end disjoint: non-compliant beats not configured,
        // which beats compliant. For example, a device found in all three ends up only in
        // non_compliant_devices.
        notConfComplianceDevices.removeAll(nonComplianceDevices);
        complianceDevices.removeAll(nonComplianceDevices);
        complianceDevices.removeAll(notConfComplianceDevices);
        // Results are written into the caller's object, which getParentRuleStatusDetails reads
        // back.
        jsonObject.put("compliant_devices", new JSONArray(complianceDevices));/*
         * Get the devices that are compliant/non compliant for the given rule
         */
        jsonObject.put("non_compliant_devices", new JSONArray(nonComplianceDevices));
        jsonObject.put("not_conf_compliance_devices", new JSONArray(notConfComplianceDevices));
        return jsonObject;
    }

    /**
     * 
     * @param jsonObject --> rule_id
     * @throws java.lang.Exception
     */
    public JSONObject getParentRuleStatusDetails(JSONObject jsonObject) throws Exception {
        Long rule_id = jsonObject.getLong("rule_id");
        // When sub_rule_ids is given, only those sub-rules of the parent are checked.
        JSONArray ruleIdArray = jsonObject.optJSONArray("sub_rule_ids");
        Criteria ruleCriteria = new Criteria(new Column("ComplianceRuleRelationship", "RULE_ID"), rule_id, QueryConstants.EQUAL);
        if ((ruleIdArray != null) && (ruleIdArray.length() > 0)) {
            Criteria subRuleCriteria = new Criteria(new Column("ComplianceRuleRelationship", "SUB_RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(ruleIdArray).toArray(), QueryConstants.IN);
            ruleCriteria = ruleCriteria.and(subRuleCriteria);
        }
        Iterator subRulesItr = DataAccess.get("ComplianceRuleRelationship", ruleCriteria).getRows("ComplianceRuleRelationship");
        JSONArray subRulesStatus = new JSONArray();
        Set compliantDevices = new HashSet();
        Set nonCompliantDevices = new HashSet();
        Set notConfCompliantDevices = new HashSet();
        while (subRulesItr.hasNext()) {
            JSONObject temp = new JSONObject();
            Row subruleRow = (Row) subRulesItr.next();
            Long sub_rule_id = (Long) subruleRow.get("SUB_RULE_ID");
            temp.put("rule_id", sub_rule_id);
            // getRuleStatusDetails always writes all three device keys, so the has checks below
            // succeed whenever that call returns.
            getRuleStatusDetails(temp);
            if (temp.has("compliant_devices")) {
                compliantDevices.addAll(new HashSet(JSONUtil.getInstance().convertJSONArrayTOList(temp.getJSONArray("compliant_devices"))));
            }
            if (temp.has("non_compliant_devices")) {
                nonCompliantDevices.addAll(new HashSet(JSONUtil.getInstance().convertJSONArrayTOList(temp.getJSONArray("non_compliant_devices"))));
            }
            if (temp.has("not_conf_compliance_devices")) {
                notConfCompliantDevices.addAll(new HashSet(JSONUtil.getInstance().convertJSONArrayTOList(temp.getJSONArray("not_conf_compliance_devices"))));
            }
            subRulesStatus.put(temp);
        }
        // The same precedence applied across sub-rules: a device failing any sub-rule is
        // non-compliant; otherwise one at -1 on any sub-rule is not configured; it stays compliant
        // only if compliant on every sub-rule it has a row for. For example, compliant on A but -1
        // on B yields not configured.
        notConfCompliantDevices.removeAll(nonCompliantDevices);
        compliantDevices.removeAll(notConfCompliantDevices);
        compliantDevices.removeAll(nonCompliantDevices);
        // The parent gets 0 if any device is non-compliant, otherwise -1 if any is not configured,
        // otherwise 1 if any is compliant. With no devices at all, compliant_status is never
        // written, and getCategoryRulesDetails tests for that key before classifying.
        if (nonCompliantDevices.size() <= 0) {/*
                                                      * if ruleIDS related to parent rule is not empty check for compliant devices and check for non-conf list
                                                      */
            if (notConfCompliantDevices.size() <= 0) {
                if (compliantDevices.size() > 0) {
                    jsonObject.put("compliant_status", 1);
                }
            } else {
                jsonObject.put("compliant_status", -1);
            }
        } else {
            jsonObject.put("compliant_status", 0);
        }
        jsonObject.put("rule_status", subRulesStatus);
        // The sets are stored as JSON arrays, which getCategoryRulesDetails reads back with
        // getJSONArray.
        jsonObject.put("compliant_devices", compliantDevices);
        jsonObject.put("non_compliant_devices", nonCompliantDevices);
        jsonObject.put("not_conf_compliance_devices", notConfCompliantDevices);
        return jsonObject;
    }

    /**
     * 
     * @param jsonObject --> compliance_id
     *              category_type
     * @throws java.lang.Exception
     */
    public JSONObject getCategoryRulesDetails(JSONObject jsonObject) throws Exception {

        // Without category_type, category rows of RULE_TYPE 5000 are used.
        int type = jsonObject.optInt("category_type", 5000);/*
                                                               * Get the rule_type values from the JSON   
                                                               */
        Criteria categoryType = new Criteria(new Column("ComplianceRules", "RULE_TYPE"), type, QueryConstants.EQUAL);

        // optLong returns a value, so complianceId is never null here. Passing -1 drops the policy
        // filter, and a missing key falls back to 1.
        Long complianceId = jsonObject.optLong("compliance_id", 1L);
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ComplianceRules"));
        // Joins from category to parent rule, then to CompliancePolicyRuleMapping on the parent's
        // id, then, under alias Compliance_Sub_Relation, to the parent's sub-rules. The inner
        // joins drop parents that have no sub-rules or belong to no policy.
        sq.addJoin(new Join("ComplianceRules", "ComplianceRuleRelationship", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ComplianceRuleRelationship", "CompliancePolicyRuleMapping", new String[]{"SUB_RULE_ID"}, new String[]{"RULE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ComplianceRuleRelationship", "ComplianceRuleRelationship", new String[]{"SUB_RULE_ID"}, new String[]{"RULE_ID"}, "ComplianceRuleRelationship", "Compliance_Sub_Relation", Join.INNER_JOIN));
        JSONArray ruleIds = jsonObject.optJSONArray("rule_ids");
        JSONArray subRuleIds = jsonObject.optJSONArray("sub_rule_ids");
        JSONArray rulestatus = new JSONArray();
        // rule_ids narrows which parent rules count; sub_rule_ids narrows the sub-rules under the
        // alias.
        if ((ruleIds != null) && (ruleIds.length() > 0)) {
            categoryType = categoryType.and(new Criteria(new Column("ComplianceRuleRelationship", "SUB_RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(jsonObject.getJSONArray("rule_ids")).toArray(), QueryConstants.IN));
        }
        if ((subRuleIds != null) && (subRuleIds.length() > 0)) {
            categoryType = categoryType.and(new Criteria(new Column("Compliance_Sub_Relation", "SUB_RULE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(jsonObject.getJSONArray("sub_rule_ids")).toArray(), QueryConstants.IN));
        }
        if ((complianceId != null) && (complianceId != -1)) {
            categoryType = categoryType.and(new Criteria(new Column("CompliancePolicyRuleMapping", "COMPLIANCE_ID"), complianceId, QueryConstants.EQUAL));
        }
        sq.addSelectColumn(new Column(null, "*"));
        sq.setCriteria(categoryType);
        DataObject dataObject = DataAccess.get(sq);
        Iterator categoryRuleItr = dataObject.getRows("ComplianceRules");/*
                                                                             * Get the category details
                                                                             */
        JSONArray categoryJSONArray = new JSONArray();
        Set overallCompliantDevices = new HashSet();
        Set overallNonCompliantDevcies = new HashSet();
        Set overallYetToScanDevcies = new HashSet();
        while (categoryRuleItr.hasNext()) {
            Set compliantRuleSet = new HashSet();
            Set nonCompliantRuleSet = new HashSet();
            Set yetToScanSet = new HashSet();
            Row rw = (Row) categoryRuleItr.next();
            Long rule_id = (Long) rw.get("RULE_ID");
            String rule_name = (String) rw.get("RULE_NAME");
            // Parent rules of this category, taken from the fetched DataObject instead of a new
            // query.
            Iterator parentRulesItr = dataObject.getRows("ComplianceRuleRelationship", new Criteria(new Column("ComplianceRuleRelationship", "RULE_ID"), rule_id, QueryConstants.EQUAL));
            JSONObject categoryJSON = new JSONObject();
            categoryJSON.put("rule_name", rule_name);
            Set compliantDevices = new HashSet();
            Set nonCompliantDevices = new HashSet();
            Set notConfCompliantDevices = new HashSet();
            while (parentRulesItr.hasNext()) {
                JSONObject temp = new JSONObject();
                Row parentRow = (Row) parentRulesItr.next();
                temp.put("rule_id", parentRow.get("SUB_RULE_ID"));
                // Passing sub_rule_ids limits the parent's status to those sub-rules. The key is
                // removed right after, so the getCriticality call below averages over all of the
                // parent's sub-rules.
                if (jsonObject.has("sub_rule_ids")) {
                    temp.put("sub_rule_ids", jsonObject.get("sub_rule_ids"));
                }
                getParentRuleStatusDetails(temp);
                if (temp.has("sub_rule_ids")) {
                    temp.remove("sub_rule_ids");
                }
                HashSet ruleCompliantDevices = new HashSet(JSONUtil.getInstance().convertJSONArrayTOList(temp.getJSONArray("compliant_devices")));
                HashSet ruleNonCompliantDevices = new HashSet(JSONUtil.getInstance().convertJSONArrayTOList(temp.getJSONArray("non_compliant_devices")));
                HashSet ruleNotConfDevices = new HashSet(JSONUtil.getInstance().convertJSONArrayTOList(temp.getJSONArray("not_conf_compliance_devices")));
                if (temp.has("compliant_devices")) {
                    compliantDevices.addAll(ruleCompliantDevices);
                }
                if (temp.has("non_compliant_devices")) {
                    nonCompliantDevices.addAll(ruleNonCompliantDevices);
                }
                if (temp.has("not_conf_compliance_devices")) {
                    notConfCompliantDevices.addAll(ruleNotConfDevices);
                }
                // A parent with no device rows has no compliant_status and stays out of all three
                // rule sets. Any value other than 1 or 0 counts as yet to scan.
                if (temp.has("compliant_status")) {
                    int compliantStatus = temp.getInt("compliant_status");
                    if (compliantStatus == 1) {
                        compliantRuleSet.add(temp.get("rule_id"));
                    } else if (compliantStatus == 0) {
                        nonCompliantRuleSet.add(temp.get("rule_id"));
                    } else {
                        yetToScanSet.add(temp.get("rule_id"));
                    }
                }
                // Runs after every merge, so the category's device sets stay disjoint with
                // non-compliant winning. For example, a device compliant under one parent and
                // non-compliant under another ends up only in non_compliant_devices.
                notConfCompliantDevices.removeAll(nonCompliantDevices);
                compliantDevices.removeAll(notConfCompliantDevices);
                compliantDevices.removeAll(nonCompliantDevices);
                JSONObject tempRulestatus = new JSONObject();
                // The same precedence for this single parent's device sets, which are stored in
                // the flat per-parent status list.
                ruleNotConfDevices.removeAll(ruleNonCompliantDevices);
                ruleCompliantDevices.removeAll(ruleNonCompliantDevices);
                ruleCompliantDevices.removeAll(ruleNonCompliantDevices);/*
                                                                                 * To get the devices related to compliance id and rule ids
                                                                                 */
                tempRulestatus.put("compliant_devices", ruleCompliantDevices);
                tempRulestatus.put("non_compliant_devices", ruleNonCompliantDevices);
                tempRulestatus.put("not_conf_compliance_devices", ruleNotConfDevices);
                tempRulestatus.put("rule_id", temp.get("rule_id"));/*
                                                                             * Add the details of the device 
                                                                             */
                tempRulestatus.put("criticality", getCriticality(temp));
                if (temp.has("sub_rule_ids")) {
                    temp.remove("sub_rule_ids");
                }
                rulestatus.put(tempRulestatus);
            }/*
             * Get the overall category details for the individual compliance policies
             */
            overallCompliantDevices.addAll(compliantDevices);
            overallNonCompliantDevcies.addAll(nonCompliantDevices);
            overallYetToScanDevcies.addAll(notConfCompliantDevices);
            categoryJSON.put("compliant_devices", compliantDevices);
            categoryJSON.put("non_compliant_devices", nonCompliantDevices);
            categoryJSON.put("not_conf_compliance_devices", notConfCompliantDevices);
            // A parent rule seen non-compliant or yet to scan in this category is removed from its
            // compliant set.
            compliantRuleSet.removeAll(nonCompliantRuleSet);
            compliantRuleSet.removeAll(yetToScanSet);
            categoryJSON.put("compliant_rules", compliantRuleSet);
            categoryJSON.put("non_compliant_rules", nonCompliantRuleSet);
            categoryJSON.put("yet_to_scan_rules", yetToScanSet);
            categoryJSONArray.put(categoryJSON);
        }
        // Final precedence across all categories: non-compliant first, then yet to scan, then
        // compliant.
        overallCompliantDevices.removeAll(overallNonCompliantDevcies);
        overallCompliantDevices.removeAll(overallYetToScanDevcies);
        overallYetToScanDevcies.removeAll(overallNonCompliantDevcies);
        jsonObject.put("category_details", categoryJSONArray);
        jsonObject.put("compliant_devices", overallCompliantDevices);
        jsonObject.put("non_compliant_devices", overallNonCompliantDevcies);
        jsonObject.put("yet_to_scan_devices", overallYetToScanDevcies);/*
                                                                              * Get the over all list for the filtered details
                                                                              */
        JSONObject request = new JSONObject();
        // The percentage uses the first entry of compliance_ids, or 1 when absent, not the
        // compliance_id used for the category query above.
        JSONArray complianceIdsArray = jsonObject.optJSONArray("compliance_ids");
        if ((complianceIdsArray != null) && (complianceIdsArray.length() > 0)) {
            complianceId = Long.valueOf(complianceIdsArray.getLong(0));
        } else {
            complianceId = 1L;
        }
        request.put("compliance_id", complianceId);
        // A null rule_ids removes the key, so getPercentageDetailsForCompliance fetches the
        // policy's rule ids itself. The sub_rule_ids become its sub_rules filter.
        request.put("rule_ids", jsonObject.optJSONArray("rule_ids"));
        request.put("device_ids", jsonObject.optJSONArray("device_ids"));
        request.put("compliance_id", complianceId);
        request.put("sub_rules", jsonObject.optJSONArray("sub_rule_ids"));
        jsonObject.put("percentage_details", getPercentageDetailsForCompliance(request));/*
                                                                                                 * Get the percentage details for the compliance policy
                                                                                                 */
        jsonObject.put("rule_status", rulestatus);
        return jsonObject;
    }
}
