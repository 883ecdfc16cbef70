/*
 * Collects usage counts for browser-security profiles, payloads, roles, CSV imports, agent
 * installs and scan scheduling from the database, and returns them as one Properties map.
 * getTrackerProperties drives the work. It calls addScanFrequency, then a fixed sequence of add
 * and detail methods inside one try. Each of these builds a SelectQuery, often through the shared
 * builders getPolicyQueryType, getPublishedProfileQuery and getProfileToConfigData, and reads
 * results through getValue, getRowCount, updateProperty or DBUtil. Results go either straight into
 * inventoryTrackerProperties or into six JSONObject fields that getInventoryTrackerProperties
 * attaches at the very end. All results live in instance fields that nothing clears, so the order
 * of steps and the reuse of an instance decide what the returned map holds.
 */
package com.me.bmp.server.metracker.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.authentication.DCUserConstants;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one result set in its fields. getTrackerProperties fills those fields in
 * place and hands back the field itself, so calling it twice on one instance overwrites the same
 * keys in the same map rather than starting from an empty one.
 */
public class MEBMPInvTrackerImpl implements MEDMTracker {

    private Logger logger = Logger.getLogger("BSPMETrackLog");
    /**
     * Passed to every SyMLogger call as the class label for the log line.
     */
    private String sourceClass = "MEBMPInvTrackerImpl";
    /**
     * Each of these three names is used twice. It is the SQL column alias set in the profile count
     * queries, and it is the top-level key under which getInventoryTrackerProperties stores the
     * matching JSON map. The alias set on a query must equal the name later passed to getValue,
     * otherwise getValue looks up a column the row does not have.
     */
    private static String profilecount = "Total_Profile_Count";
    private static String profileassociatedcount = "Associated_Profile_Count";
    private static String profilepublishedcount = "Published_Profile_Count";

    /**
     * Unlike the profile names, these payload names are only used as top-level keys. No query
     * aliases a column with them.
     */
    private static String payloadcount = "Total_Payload_Count";
    private static String payloadassociatedcount = "Associated_Payload_Count";
    private static String payloadpublishedcount = "Published_Payload_Count";
    /**
     * Properties extends Hashtable, so values here can be JSONObjects as well as strings. The
     * final map mixes string values such as invTrackError and inv_scan_frequency with JSONObject
     * values such as BulkSiteCsvImport and the six count maps.
     */
    private Properties inventoryTrackerProperties = new Properties();
    /**
     * Each map is keyed by a policy label such as WebIsolation. Each value is the count as the
     * string that getValue returns.
     */
    private JSONObject totalProfileJson = new JSONObject();
    private JSONObject associateProfileJson = new JSONObject();
    private JSONObject publishedProfileJson = new JSONObject();

    /**
     * These three payload maps are filled only by addChromeUserAccountDetails.
     */
    private JSONObject totalPayloadJson = new JSONObject();
    private JSONObject associatePayloadJson = new JSONObject();
    private JSONObject publishedPayloadJson = new JSONObject();

    /**
     * Runs every collection step and then merges the six count maps into the result. The steps
     * inside the try share one catch, so the first step that throws stops all later steps.
     * Whatever was already stored is still returned. For example, if uacRoleDetails throws,
     * csvImportDetails and getADDetails never run, Role_Details and the later keys are absent, and
     * invTrackError is "true".
     */
    public Properties getTrackerProperties() {
        SyMLogger.info(logger, sourceClass, "getProperties", "Inventory implementation starts...");
        // Sits outside the try because it catches its own exceptions, so a scan-frequency failure
        // never sets invTrackError and never skips the policy steps.
        addScanFrequency();
        try {
            addBrowserLockDown();
            addBrowserRouter();
            addDataLeakagePolicy();
            addThreatPrevention();
            addWebLockDownPolicy();
            addDownloadAccessPolicy();
            addAddOnsPolicy();
            addJavaRulesManagerPolicy();
            addBrowserCustomizationPolicy();
            addIndividualBrowserCustomizationPolicy();
            addChromeUserAccountDetails();
            addManagedBookmarkDetails();
            addMangedExtensions();
            addBSPExtensions();
            uacRoleDetails();
            csvImportDetails();
            getADDetails();
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "getProperties", "JSONExeception while getting profiles metrack data: ", e);
            try {
                // Stored as the string "true" because Properties values read through getProperty
                // must be strings. It tells a consumer that sections after the failing step may be
                // missing.
                inventoryTrackerProperties.put("invTrackError", Boolean.TRUE.toString());
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, "getProperties", " **** JSONExeception occurred  while updating the error *****  ", ex);
            }
        }
        try {
            // Sets "false" only when no earlier branch set the flag, so a "true" written by the
            // catch above is kept.
            if (inventoryTrackerProperties != null && inventoryTrackerProperties.getProperty("invTrackError") == null) {
                inventoryTrackerProperties.put("invTrackError", Boolean.FALSE.toString());
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "getProperties", " **** JSONExeception occurred  while updating the error param *****  ", ex);
        }
        // Merges the six count maps last, so they appear even when the try stopped early. In that
        // case they hold only the entries added before the failure.
        Properties invTrackerProperties = getInventoryTrackerProperties();
        SyMLogger.info(logger, sourceClass, "getProperties", "Details Summary : " + invTrackerProperties);
        SyMLogger.info(logger, sourceClass, "getProperties", "Inventory implementation ends...");
        return invTrackerProperties;
    }

    /**
     * Reads two counters through METrackerUtil.getMETrackParams, each looked up under the same
     * name as the property read back, and nests them under BulkSiteCsvImport. org.json drops a key
     * whose put value is null, so a counter that getProperty does not find is left out of the
     * nested object instead of appearing as null.
     */
    private void csvImportDetails() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("total_count", METrackerUtil.getMETrackParams("CSVFileTotalImportCount").getProperty("CSVFileTotalImportCount"));
        jsonObject.put("failed_count", METrackerUtil.getMETrackParams("CSVFileFailedCount").getProperty("CSVFileFailedCount"));
        inventoryTrackerProperties.put("BulkSiteCsvImport", jsonObject);
    }

    /**
     * Builds agent_installation_split. The first four buckets each count ManagedResourceBsp rows
     * through getManagedResourceCountQuery. Each uses a different managed and installation status
     * pair, while all of them keep the fixed ManagedComputer pair 61 and 22 that the helper
     * applies. The fifth bucket counts computers with that same pair that have no
     * ManagedResourceBsp row at all. Any exception propagates up to getTrackerProperties.
     */
    private void getADDetails() throws Exception {
        JSONObject agentInstallationSplit = new JSONObject();
        // Three buckets share managed status 61 and differ only in installation status (22, 29 or
        // 21). The uninstalled bucket uses the pair 62 and 23.
        agentInstallationSplit.put("component_installed", getManagedResourceCountQuery(61, 22));
        agentInstallationSplit.put("component_uninstalled", getManagedResourceCountQuery(62, 23));
        agentInstallationSplit.put("component_installation_failed", getManagedResourceCountQuery(61, 29));
        agentInstallationSplit.put("component_yet_to_install", getManagedResourceCountQuery(61, 21));
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        // The join runs from ManagedComputer out to ManagedResourceBsp, the reverse of the
        // direction used in getManagedResourceCountQuery. This way computers are the rows being
        // counted.
        sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1));

        // Agents installed on the computer but without a registered component entry
        Criteria crit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0).and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), 22, 0)).and(new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), null, 0));
        sq.setCriteria(crit);
        // Only a count is selected, so the query yields one row. That value is what the bucket
        // records, as DBUtil.getRecordCount returns it.
        sq.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID").count());
        agentInstallationSplit.put("component_not_registered", DBUtil.getRecordCount(sq));

        inventoryTrackerProperties.put("agent_installation_split", agentInstallationSplit);
    }

    /**
     * Combines three role change counters from METrackerUtil with a live count of UMRole rows
     * whose STATUS matches DCUserConstants.VISIBLE_ROLE. As with the CSV counters, a counter that
     * getProperty does not find is left out of Role_Details, because org.json drops null values on
     * put.
     */
    private void uacRoleDetails() throws Exception {
        JSONObject roleDetailsJSON = new JSONObject();

        roleDetailsJSON.put("role_added", METrackerUtil.getMETrackParams("new_role_added").getProperty("new_role_added"));
        roleDetailsJSON.put("role_deleted", METrackerUtil.getMETrackParams("role_deleted").getProperty("role_deleted"));
        roleDetailsJSON.put("role_updated", METrackerUtil.getMETrackParams("role_updated").getProperty("role_updated"));

        SelectQuery roleCountQuery = new SelectQueryImpl(Table.getTable("UMRole"));
        roleCountQuery.addSelectColumn(new Column("UMRole", "UM_ROLE_ID").count());
        roleCountQuery.setCriteria(new Criteria(new Column("UMRole", "STATUS"), DCUserConstants.VISIBLE_ROLE, 0));

        roleDetailsJSON.put("role_count", DBUtil.getRecordCount(roleCountQuery));

        inventoryTrackerProperties.put("Role_Details", roleDetailsJSON);
    }

    /**
     * Follows the pattern shared by most policy methods. One getPolicyQueryType query is read
     * twice, once per alias, to fill the associated and total maps. A separate
     * getPublishedProfileQuery query fills the published map. Every getValue call runs its query
     * again on a fresh connection. The profile type 64050 is stored under the key WebIsolation.
     */
    private void addWebLockDownPolicy() throws JSONException {
        SelectQuery query = getPolicyQueryType(64050);

        // getValue returns "0" when the query fails or returns no row, so a database error shows
        // up as a zero count rather than a missing key.
        associateProfileJson.put("WebIsolation", getValue(query, profileassociatedcount));

        totalProfileJson.put("WebIsolation", getValue(query, profilecount));

        SelectQuery sQuery = getPublishedProfileQuery(64050);

        publishedProfileJson.put("WebIsolation", getValue(sQuery, profilepublishedcount));

    }

    /**
     * Same three-map pattern for profile type 64005, under the key DownloadAccess.
     */
    private void addDownloadAccessPolicy() throws JSONException {
        SelectQuery query = getPolicyQueryType(64005);

        associateProfileJson.put("DownloadAccess", getValue(query, profileassociatedcount));

        totalProfileJson.put("DownloadAccess", getValue(query, profilecount));

        SelectQuery sQuery = getPublishedProfileQuery(64005);
        publishedProfileJson.put("DownloadAccess", getValue(sQuery, profilepublishedcount));

    }

    /**
     * Besides the three standard counts, classifies BrowserRouter profiles by how many payloads
     * they carry and how many distinct OPEN_IN values their routers use. The three totals are
     * stored as strings in a nested BrowserRouter object.
     */
    private void addBrowserRouter() throws JSONException {
        SelectQuery query = getPolicyQueryType(64011);
        JSONObject jsonObject = new JSONObject();
        associateProfileJson.put("BrowserRouter", getValue(query, profileassociatedcount));
        totalProfileJson.put("BrowserRouter", getValue(query, profilecount));
        SelectQuery sQuery = getPublishedProfileQuery(64011);
        publishedProfileJson.put("BrowserRouter", getValue(sQuery, profilepublishedcount));

        // Each row of this query is one grouped (CONFIG_DATA_ID, PROFILE_ID) pair from
        // getProfileToConfigData. A profile that spans several config data rows is therefore
        // examined once per row.
        SelectQuery sQuery1 = getProfileToConfigData(64011);
        DataSet ds = null;
        Connection conn = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sQuery1, conn);
            int multiplePayloadCount = 0;
            int multipleDestBrowserCount = 0;
            int multiplePayloadSameDestBrowserCount = 0;
            // Worked example: a row with payload_count 3 increments multiplePayloadCount. If that
            // profile's routers then show 2 distinct OPEN_IN values, multipleDestBrowserCount is
            // incremented. With 1 value, multiplePayloadSameDestBrowserCount is incremented. With
            // 0 values, neither is. Rows with payload_count 1 or less are ignored.
            while (ds.next()) {
                // Parsing the string form accepts whatever numeric type the driver returns. A null
                // or non-numeric value throws NumberFormatException. The catch below does not
                // handle it, so it reaches getTrackerProperties and stops the later steps.
                Integer val = Integer.parseInt("" + ds.getValue("payload_count"));
                if (val > 1) {
                    multiplePayloadCount++;
                    // Runs a separate query for each multi-payload row while the outer DataSet and
                    // its connection are still open, so two connections are held at once during
                    // the loop.
                    SelectQuery sq = getDistinctRouterDestinationInBR(Long.parseLong(ds.getValue("PROFILE_ID") + ""));
                    // getValue yields "0" on an empty result or a query error, so such a profile
                    // lands in neither destination bucket.
                    int rowCount = Integer.parseInt("" + getValue(sq, "distinct_router_open_in"));
                    if (rowCount > 1) {
                        multipleDestBrowserCount++;
                    } else if (rowCount == 1) {
                        multiplePayloadSameDestBrowserCount++;
                    }
                }
            }
            // Counts are stored as strings to match the string values the other count maps hold.
            jsonObject.put("BR_With_Multiple_Destination_Browser", "" + multipleDestBrowserCount);
            jsonObject.put("BR_Multiple_Payload_Same_Dest_Browser", "" + multiplePayloadSameDestBrowserCount);
            jsonObject.put("BR_Multiple_Payload_Profiles", "" + multiplePayloadCount);
        } catch (QueryConstructionException | SQLException ex) {
            logger.log(Level.SEVERE, " ***** \"QueryConstructionException | SQLException\" Exception Occurred in tracking ***** ", ex);
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " *** Exception while closing DS *** ", ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " *** Exception while closing connection *** ", ex);
                }
            }
        }

        inventoryTrackerProperties.put("BrowserRouter", jsonObject);

    }

    /**
     * Same three-map pattern for profile type 64200, under the key ThreatPrevention.
     */
    private void addThreatPrevention() throws JSONException {
        SelectQuery query = getPolicyQueryType(64200);

        associateProfileJson.put("ThreatPrevention", getValue(query, profileassociatedcount));

        totalProfileJson.put("ThreatPrevention", getValue(query, profilecount));

        SelectQuery sQuery = getPublishedProfileQuery(64200);

        publishedProfileJson.put("ThreatPrevention", getValue(sQuery, profilepublishedcount));

    }

    /**
     * Same three-map pattern for profile type 64210, under the key BrowserLockdown.
     */
    private void addBrowserLockDown() throws JSONException {
        SelectQuery query = getPolicyQueryType(64210);

        associateProfileJson.put("BrowserLockdown", getValue(query, profileassociatedcount));

        totalProfileJson.put("BrowserLockdown", getValue(query, profilecount));

        SelectQuery sQuery = getPublishedProfileQuery(64210);
        publishedProfileJson.put("BrowserLockdown", getValue(sQuery, profilepublishedcount));

    }

    /**
     * Same three-map pattern for profile type 64201, under the key DataLeakagePolicy.
     */
    private void addDataLeakagePolicy() throws JSONException {
        SelectQuery query = getPolicyQueryType(64201);

        associateProfileJson.put("DataLeakagePolicy", getValue(query, profileassociatedcount));
        totalProfileJson.put("DataLeakagePolicy", getValue(query, profilecount));
        SelectQuery sQuery = getPublishedProfileQuery(64201);
        publishedProfileJson.put("DataLeakagePolicy", getValue(sQuery, profilepublishedcount));
    }

    /**
     * Same three-map pattern for profile type 64012, under the key JavaRulesManager.
     */
    private void addJavaRulesManagerPolicy() throws JSONException {
        SelectQuery query = getPolicyQueryType(64012);

        associateProfileJson.put("JavaRulesManager", getValue(query, profileassociatedcount));
        totalProfileJson.put("JavaRulesManager", getValue(query, profilecount));

        SelectQuery sQuery = getPublishedProfileQuery(64012);
        publishedProfileJson.put("JavaRulesManager", getValue(sQuery, profilepublishedcount));
    }

    /**
     * Same three-map pattern for profile type 64025, under the key AddOnPolicy.
     */
    private void addAddOnsPolicy() throws JSONException {
        SelectQuery query = getPolicyQueryType(64025);

        associateProfileJson.put("AddOnPolicy", getValue(query, profileassociatedcount));
        totalProfileJson.put("AddOnPolicy", getValue(query, profilecount));
        SelectQuery sQuery = getPublishedProfileQuery(64025);
        publishedProfileJson.put("AddOnPolicy", getValue(sQuery, profilepublishedcount));
    }

    /**
     * Records only the total and associated counts for profile type 64020. No ManagedExtensions
     * entry is written to the published map.
     */
    private void addMangedExtensions() throws JSONException {
        SelectQuery query = getPolicyQueryType(64020);

        associateProfileJson.put("ManagedExtensions", getValue(query, profileassociatedcount));
        totalProfileJson.put("ManagedExtensions", getValue(query, profilecount));
    }

    /**
     * Writes a single entry, BSPExtensionAssociatedCount, into the associated profile map. The
     * extension query reuses the profile-associated alias, so getValue can read it by that shared
     * name.
     */
    private void addBSPExtensions() throws JSONException {
        SelectQuery query = getBSPExtensionCountQuery();

        associateProfileJson.put("BSPExtensionAssociatedCount", getValue(query, profileassociatedcount));
    }

    /**
     * Builds the same count query shape as getPolicyQueryType, but matches PROFILE_TYPE against
     * BMPProfileConstant.BROWSER_CUSTOMIZATION with comparator 8 instead of the 0 used there. It
     * then builds a published query like getPublishedProfileQuery on that same criterion.
     */
    private void addBrowserCustomizationPolicy() throws JSONException {

        SelectQuery query = new SelectQueryImpl(new Table("Profile"));
        //Query Construction
        query.addJoin(new Join("Profile", "RecentProfileForResource", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 1));

        // A distinct count of profiles set beside a plain count of resource rows. The two numbers
        // differ whenever a profile is assigned to more than one resource.
        Column profileCount = Column.getColumn("Profile", "PROFILE_ID").distinct().count();
        profileCount.setColumnAlias(profilecount);
        Column profileAssociateCount = Column.getColumn("RecentProfileForResource", "RESOURCE_ID").count();
        profileAssociateCount.setColumnAlias(profileassociatedcount);

        Criteria cr = new Criteria(new Column("Profile", "PROFILE_TYPE"), BMPProfileConstant.BROWSER_CUSTOMIZATION, 8);

        query.setCriteria(cr);
        query.addSelectColumn(profileCount);
        query.addSelectColumn(profileAssociateCount);
        associateProfileJson.put("BrowserCustomization", getValue(query, profileassociatedcount));
        totalProfileJson.put("BrowserCustomization", getValue(query, profilecount));

        SelectQuery squery = new SelectQueryImpl(Table.getTable("Profile"));
        squery.addJoin(new Join("Profile", "RecentProfileToColln",
                        new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 1));

        squery.addJoin(new Join("RecentProfileToColln", "Collection",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));
        squery.addJoin(new Join("Collection", "CollectionStatus",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

        // COLLECTION_ID is counted without distinct. A profile linked to two collections whose
        // status matches 110 therefore adds 2.
        Column profilePublishedCount = new Column("RecentProfileToColln", "COLLECTION_ID").count();
        profilePublishedCount.setColumnAlias(profilepublishedcount);
        Criteria publishedCriteria
                = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, 0);

        // cr is only combined with the status criterion after both reads of the first query have
        // run, so the total and associated counts are unaffected by it.
        squery.setCriteria(cr.and(publishedCriteria));
        squery.addSelectColumn(profilePublishedCount);

        publishedProfileJson.put("BrowserCustomization", getValue(squery, profilepublishedcount));

    }

    /**
     * Repeats the three-map pattern for profile types 64001 to 64004, stored under the Chrome, IE,
     * Edge and FireFox keys. query is reassigned to a freshly built query before each read, so no
     * criteria carry over between types.
     */
    private void addIndividualBrowserCustomizationPolicy() throws JSONException {
        SelectQuery query = getPolicyQueryType(64001);
        associateProfileJson.put("ChromeBrowserCustomization", getValue(query, profileassociatedcount));
        totalProfileJson.put("ChromeBrowserCustomization", getValue(query, profilecount));

        query = getPublishedProfileQuery(64001);
        publishedProfileJson.put("ChromeBrowserCustomization", getValue(query, profilepublishedcount));

        query = getPolicyQueryType(64002);
        associateProfileJson.put("IEBrowserCustomization", getValue(query, profileassociatedcount));
        totalProfileJson.put("IEBrowserCustomization", getValue(query, profilecount));

        query = getPublishedProfileQuery(64002);
        publishedProfileJson.put("IEBrowserCustomization", getValue(query, profilepublishedcount));

        query = getPolicyQueryType(64003);
        associateProfileJson.put("EdgeBrowserCustomization", getValue(query, profileassociatedcount));
        totalProfileJson.put("EdgeBrowserCustomization", getValue(query, profilecount));

        query = getPublishedProfileQuery(64003);
        publishedProfileJson.put("EdgeBrowserCustomization", getValue(query, profilepublishedcount));

        query = getPolicyQueryType(64004);
        associateProfileJson.put("FireFoxBrowserCustomization", getValue(query, profileassociatedcount));
        totalProfileJson.put("FireFoxBrowserCustomization", getValue(query, profilecount));

        query = getPublishedProfileQuery(64004);
        publishedProfileJson.put("FireFoxBrowserCustomization", getValue(query, profilepublishedcount));
    }

    /**
     * Uses profile type 64001, the same type counted as ChromeBrowserCustomization, narrowed to
     * config ID 64007. getPayloadCount always puts all three keys as ints, so optString returns
     * their decimal text. A missing key would give an empty string.
     */
    private void addChromeUserAccountDetails() throws JSONException {
        JSONObject json = getPayloadCount(64001, 64007);
        totalPayloadJson.put("Chrome_Sign_In_Payload", json.optString("payload_count"));
        associatePayloadJson.put("Chrome_Sign_In_Payload", json.optString("payload_associated_count"));
        publishedPayloadJson.put("Chrome_Sign_In_Payload", json.optString("payload_published_count"));
    }

    /**
     * Builds ManagedBookmarks with two parts. count is the number of distinct bookmark
     * configurations reachable from a recent profile collection. site_count is an array holding,
     * for each configuration, its number of distinct SITE_IDs. Example: two configurations with 3
     * and 1 sites give count 2 and site_count [3,1]. The array order is whatever the database
     * returns, since no ordering is set.
     */
    private void addManagedBookmarkDetails() throws JSONException {
        SelectQuery query = new SelectQueryImpl(new Table("RecentProfileToColln"));
        //Query Construction
        query.addJoin(new Join("RecentProfileToColln", "CfgDataToCollection",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));

        query.addJoin(new Join("CfgDataToCollection", "ConfigDataItem",
                        new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));

        query.addJoin(new Join("ConfigDataItem", "BookmarkConfigurations",
                        new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));

        // The profile-count alias is borrowed only so getValue can read the column back. The value
        // stored is a configuration count, not a profile count.
        Column profileCount = Column.getColumn("BookmarkConfigurations", "CONFIG_DATA_ITEM_ID").distinct().count();
        profileCount.setColumnAlias(profilecount);

        query.addSelectColumn(profileCount);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("count", getValue(query, profilecount));

        SelectQuery querySite = new SelectQueryImpl(new Table("RecentProfileToColln"));
        //Query Construction
        querySite.addJoin(new Join("RecentProfileToColln", "CfgDataToCollection",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));

        querySite.addJoin(new Join("CfgDataToCollection", "ConfigDataItem",
                        new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));

        querySite.addJoin(new Join("ConfigDataItem", "BookmarkConfigurations",
                        new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));

        querySite.addJoin(new Join("BookmarkConfigurations", "BookmarkDetails",
                        new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));
        Column siteCount = Column.getColumn("BookmarkDetails", "SITE_ID").distinct().count();
        siteCount.setColumnAlias("site_count");

        querySite.addSelectColumn(siteCount);

        ArrayList listColumns = new ArrayList<>();
        listColumns.add(new Column("BookmarkDetails", "CONFIG_DATA_ITEM_ID"));

        // Grouping by configuration makes the query return one row per configuration, each holding
        // its own distinct site count.
        GroupByClause gpc = new GroupByClause(listColumns);
        querySite.setGroupByClause(gpc);

        JSONArray jsonArray = new JSONArray();
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        Object value = "0";
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(querySite, conn);

            while (ds.next()) {
                jsonArray.put(ds.getValue("site_count"));
            }
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
        } catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
        } finally {
            //closing DS and Connection
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
            }
        }
        // The array is attached even when empty, so the site_count key is always present in
        // ManagedBookmarks.
        jsonObject.put("site_count", jsonArray);
        inventoryTrackerProperties.put("ManagedBookmarks", jsonObject);

    }

    /**
     * Counts ManagedResourceBsp rows that match the given managed and installation status pair and
     * whose ManagedComputer row has managed status 61 and installation status 22. Example: the
     * arguments 62 and 23 count component rows with those values on computers that still carry the
     * fixed 61 and 22 pair. Exceptions propagate to the caller.
     */
    private int getManagedResourceCountQuery(int managedStatus, int installationStatus) throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
        sq.addJoin(new Join("ManagedResourceBsp", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));

        Criteria crit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, 0).and(new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), 22, 0)).and(new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_STATUS"), managedStatus, 0)).and(new Criteria(Column.getColumn("ManagedResourceBsp", "INSTALLATION_STATUS"), installationStatus, 0));
        sq.setCriteria(crit);
        sq.addSelectColumn(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID").count());
        int count = DBUtil.getRecordCount(sq);
        return count;
    }

    /**
     * Produces three counts for one profile type and config ID. Each is the number of Profile rows
     * that DataAccess.get loads through getRowCount, not the value of any count column.
     * payload_count uses the base query. payload_published_count uses that same query object with
     * the status 110 criterion added. payload_associated_count uses a rebuilt query joined to
     * RecentProfileForResource.
     */
    private JSONObject getPayloadCount(int type, int payloadType) throws JSONException {
        SelectQuery query = getProfileToConfigData(type);
        Criteria cr = new Criteria(new Column("ConfigData", "CONFIG_ID"), payloadType, 0);
        // getProfileToConfigData always sets a type criterion, so in practice the and branch is
        // taken. The null check only guards the case where no criterion is set.
        query.setCriteria(query.getCriteria() != null ? query.getCriteria().and(cr) : cr);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("payload_count", getRowCount(query, "Profile"));

        Column profilePublishedCount = new Column("RecentProfileToColln", "COLLECTION_ID").count();
        profilePublishedCount.setColumnAlias(profilepublishedcount);
        Criteria crit
                = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, 0);
        // The query is changed in place, so the published count keeps both the type filter and the
        // CONFIG_ID filter from the first count.
        query.setCriteria(query.getCriteria().and(crit));
        // This count column is added to the select list, but getRowCount reads only the size of
        // the Profile table, so its value is not used for the stored number.
        query.addSelectColumn(profilePublishedCount);

        jsonObject.put("payload_published_count", getRowCount(query, "Profile"));

        // Rebuilt from scratch so the status 110 criterion does not carry into the associated
        // count. cr is applied again to restore the CONFIG_ID filter.
        query = getProfileToConfigData(type);
        query.addJoin(new Join("Profile", "RecentProfileForResource",
                        new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 2));

        Column profileAssociatedCount = new Column("RecentProfileForResource", "RESOURCE_ID").count();
        profileAssociatedCount.setColumnAlias(profileassociatedcount);
        query.setCriteria(query.getCriteria() != null ? query.getCriteria().and(cr) : cr);
        query.addSelectColumn(profileAssociatedCount);

        jsonObject.put("payload_associated_count", getRowCount(query, "Profile"));

        return jsonObject;
    }

    /**
     * Joins each Profile through its recent collection to the collection status and through config
     * data down to config data items. It groups by (CONFIG_DATA_ID, PROFILE_ID), so payload_count
     * is the number of joined rows in each group. Example: one collection with one status row and
     * a config data holding 2 items gives payload_count 2. Callers add criteria with and, because
     * setCriteria replaces any existing criterion.
     */
    private SelectQuery getProfileToConfigData(int type) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));
        query.addJoin(new Join("Profile", "RecentProfileToColln",
                        new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 1));

        query.addJoin(new Join("RecentProfileToColln", "Collection",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

        query.addJoin(new Join("Collection", "CollectionStatus",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

        query.addJoin(new Join("Collection", "CfgDataToCollection",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

        query.addJoin(new Join("CfgDataToCollection", "ConfigData",
                        new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));

        query.addJoin(new Join("ConfigData", "ConfigDataItem",
                        new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));

        List<Column> list = new ArrayList<>();
        list.add(new Column("ConfigData", "CONFIG_DATA_ID"));
        list.add(Column.getColumn("Profile", "PROFILE_ID"));
        GroupByClause groupByClause = new GroupByClause(list);
        query.setGroupByClause(groupByClause);

        Column collectionCount = Column.getColumn("Collection", "COLLECTION_ID").count();
        collectionCount.setColumnAlias("payload_count");

        Criteria typeCr = new Criteria(new Column("Profile", "PROFILE_TYPE"), type, 0);

        query.setCriteria(typeCr);
        query.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
        query.addSelectColumn(collectionCount);

        return query;
    }

    /**
     * Counts the distinct Router.OPEN_IN values for one profile. Routers are reached by matching
     * ROUTER_ID to CONFIG_DATA_ITEM_ID. No grouping is set, so the query yields one row. Example:
     * routers with OPEN_IN values A, A and B give distinct_router_open_in 2.
     */
    private SelectQuery getDistinctRouterDestinationInBR(Long profileId) {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Profile"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileId, 0));
        selectQuery.addJoin(new Join("Profile", "RecentProfileToColln",
                        new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 1));

        selectQuery.addJoin(new Join("RecentProfileToColln", "Collection",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

        selectQuery.addJoin(new Join("Collection", "CfgDataToCollection",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

        selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData",
                        new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));

        selectQuery.addJoin(new Join("ConfigData", "ConfigDataItem",
                        new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));

        selectQuery.addJoin(new Join("ConfigDataItem", "Router",
                        new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"ROUTER_ID"}, 1));

        Column col = Column.getColumn("Router", "OPEN_IN").distinct().count();
        col.setColumnAlias("distinct_router_open_in");

        selectQuery.addSelectColumn(col);
        return selectQuery;
    }

    /**
     * For one profile type, counts recent profile-to-collection rows whose collection status
     * matches 110. The count is not distinct, so it counts links rather than profiles.
     */
    private SelectQuery getPublishedProfileQuery(int type) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Profile"));

        query.addJoin(new Join("Profile", "RecentProfileToColln",
                        new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 1));

        query.addJoin(new Join("RecentProfileToColln", "Collection",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

        query.addJoin(new Join("Collection", "CollectionStatus",
                        new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));

        Column profilePublishedCount = new Column("RecentProfileToColln", "COLLECTION_ID").count();
        profilePublishedCount.setColumnAlias(profilepublishedcount);

        Criteria cr = new Criteria(new Column("Profile", "PROFILE_TYPE"), type, 0);

        Criteria publishedCriteria
                = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, 0);

        query.setCriteria(cr.and(publishedCriteria));
        query.addSelectColumn(profilePublishedCount);

        return query;
    }

    /**
     * Shared by most policy methods. The one query carries two count aliases, so a caller reads
     * both from the same definition. Example: profile A assigned to resources R1 and R2 and
     * profile B assigned to R3 give 3 joined rows, so Total_Profile_Count is 2 and
     * Associated_Profile_Count is 3.
     */
    private SelectQuery getPolicyQueryType(int type) {
        SelectQuery query = new SelectQueryImpl(new Table("Profile"));
        //Query Construction
        query.addJoin(new Join("Profile", "RecentProfileForResource", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 1));

        Column profileCount = Column.getColumn("Profile", "PROFILE_ID").distinct().count();
        profileCount.setColumnAlias(profilecount);
        Column profileAssociatedCount = new Column("RecentProfileForResource", "RESOURCE_ID").count();
        profileAssociatedCount.setColumnAlias(profileassociatedcount);
        Criteria cr = new Criteria(new Column("Profile", "PROFILE_TYPE"), type, 0);

        query.setCriteria(cr);
        query.addSelectColumn(profileCount);
        query.addSelectColumn(profileAssociatedCount);

        return query;
    }

    /**
     * Counts ResourceToExtensions rows for extensions outside
     * BMPCriteria.getBSPExtensionExcludeCriteria, by negating that criterion. MANAGED_RESOURCE_ID
     * is counted without distinct, so an extension installed on 3 resources adds 3.
     */
    private SelectQuery getBSPExtensionCountQuery() {
        SelectQuery query = new SelectQueryImpl(new Table("ExtensionDetails"));
        //Query Construction
        query.addJoin(new Join("ExtensionDetails", "ResourceToExtensions", new String[]{"EXTENSION_ID"}, new String[]{"EXTENSION_ID"}, 2));
        query.addJoin(new Join("ExtensionDetails", "ExtensionGroups", new String[]{"ID"}, new String[]{"ID"}, 1));
        query.setCriteria(BMPCriteria.getBSPExtensionExcludeCriteria().negate());
        Column bspExtensionCountColumn = new Column("ResourceToExtensions", "MANAGED_RESOURCE_ID").count();
        bspExtensionCountColumn.setColumnAlias(profileassociatedcount);
        query.addSelectColumn(bspExtensionCountColumn);
        return query;
    }

    /**
     * Stores the REPEAT_FREQUENCY of the schedule named scanSceduler whose task input has
     * ADMIN_STATUS 3. The placeholder "empty" is written first, so the key always exists. It stays
     * "empty" when no row matches, every value is null, or the query fails inside updateProperty.
     */
    private void addScanFrequency() {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Schedule"));
            query.addJoin(new Join("Schedule", "Calendar", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2));
            query.addJoin(new Join("Schedule", "Scheduled_Task", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2));
            query.addJoin(new Join("Schedule", "Task_Input", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2));
            Column column = new Column("Calendar", "REPEAT_FREQUENCY");
            query.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "scanSceduler", 2);
            criteria = criteria.and(new Criteria(Column.getColumn("Task_Input", "ADMIN_STATUS"), 3, 0));

            query.setCriteria(criteria);
            inventoryTrackerProperties.put("inv_scan_frequency", "empty");
            updateProperty(query, "inv_scan_frequency");
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addManualEntryCount", "Exception : ", e);
        }
    }

    /**
     * Loads the query result as a DataObject and returns how many rows of the named table it
     * holds. It returns 0 when the result is empty or a DataAccessException occurs. Other runtime
     * exceptions propagate.
     */
    private Integer getRowCount(SelectQuery sQuery, String tableName) {
        try {
            DataObject dO = DataAccess.get(sQuery);
            if (!dO.isEmpty()) {
                return Integer.parseInt("" + dO.size(tableName));
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, "MEBMPInvTrackerImpl.getRowCount()", "DataAccessException  : ", e);
        }
        return 0;
    }

    /**
     * Reads the named column from the first row only and returns it as a string. It returns "0"
     * when there is no row, the value is null, or an SQL or query-construction error occurs. For a
     * grouped query, only the first group is read. Example: a first row with Total_Profile_Count 5
     * returns "5".
     */
    private String getValue(SelectQuery query, String columnName) {
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        Object value = "0";
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            if (ds.next()) {
                value = ds.getValue(columnName);
                // Returning from inside the try still runs the finally block, so the DataSet and
                // connection are closed on this path too.
                return value == null ? "0" : value.toString();
            }
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
        } catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
        } finally {
            //closing DS and Connection
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException e) {
                    SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
                }
            }
        }
        return value.toString();
    }

    /**
     * Counts ManagedDomain rows joined to Resource, filtered by cr when it is not null and
     * unfiltered otherwise. It returns the count from the single row, or 0 when there is no row or
     * a query or SQL error occurs. Those errors are only logged at INFO level.
     */
    private int getDomainCount(Criteria cr) {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
        sq.addJoin(new Join("Resource", "ManagedDomain",
                new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));

        Column countDomain = new Column("ManagedDomain", "RESOURCE_ID").count();
        countDomain.setColumnAlias("count_domain");

        sq.addSelectColumn(countDomain);

        if (cr != null) {
            sq.setCriteria(cr);
        }

        Connection conn = null;
        DataSet ds = null;

        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);

            if (ds.next()) {
                int domainCount = (Integer) ds.getValue("count_domain");
                return domainCount;
            }
        } catch (QueryConstructionException e) {
            logger.log(Level.INFO, null, e);
        } catch (SQLException e) {
            logger.log(Level.INFO, null, e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occoured in closeConnection....", ex);
            }
        }

        return 0;
    }

    /**
     * Writes the value at column position 1 of each row into the named property. Each non-null
     * value overwrites the one before, so the last non-null row wins. A row holding null leaves
     * the earlier value, such as the "empty" placeholder, in place. Every exception is caught, so
     * this never throws to its caller.
     */
    private void updateProperty(SelectQuery query, String propertyName) {
        RelationalAPI relationalAPI = null;
        Connection conn = null;
        DataSet ds = null;
        try {
            relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    inventoryTrackerProperties.put(propertyName, value.toString());
                }
            }
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "SQLException : ", e);
        } catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "updateProperty", "QueryConstructionException : ", e);
        } finally {
            //closing DS and Connection
            try {
                if (ds != null) {
                    ds.close();
                }
                // Checks isClosed first so an already closed connection is not closed again.
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "updateProperty", "Exception when closing streams : ", e);
            }
        }
    }

    /**
     * Attaches the six count maps under their fixed top-level keys and returns the field itself.
     * The maps are stored by reference, so later changes to the JSONObject fields or to the
     * returned Properties also change this instance's state.
     */
    private Properties getInventoryTrackerProperties() {
        inventoryTrackerProperties.put(profilecount, totalProfileJson);
        inventoryTrackerProperties.put(profileassociatedcount, associateProfileJson);
        inventoryTrackerProperties.put(profilepublishedcount, publishedProfileJson);
        inventoryTrackerProperties.put(payloadcount, totalPayloadJson);
        inventoryTrackerProperties.put(payloadassociatedcount, associatePayloadJson);
        inventoryTrackerProperties.put(payloadpublishedcount, publishedPayloadJson);

        return inventoryTrackerProperties;
    }

}
