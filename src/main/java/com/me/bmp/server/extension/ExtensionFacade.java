/*
 * Finds browser extensions on managed computers that hold risky permissions, and the extensions
 * most recently detected. The get method dispatches on the request's filters.type. For the
 * permission-based types, a set of permission ids is looked up by name and handed to
 * PermissionFacade.getDangerousPermissions. Its dangerous_permission list is then turned into
 * per-extension rows by a grouped database query. The recents type runs its own query ordered on
 * detection time. Both queries open a RelationalAPI connection and close the DataSet and then the
 * connection in finally blocks, and they log query errors instead of throwing them.
 */
package com.me.bmp.server.extension;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.bmp.server.permissions.PermissionFacade;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionFacade
{
    private static Logger logger;
    
    /**
     * Each permission id is read from ExtensionPermissions by its PERMISSIONS name. The ids are
     * written into the caller's object under permission_ids, so the passed JSONObject is changed
     * as well as used as the request. getDangerousExtensions does the same with three names
     * instead of four.
     */
    public JSONObject getDataLeakageExtensions(final JSONObject jsonObject) throws Exception {
        final JSONArray permissionIDs = new JSONArray();
        permissionIDs.put((Long)DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "clipboardRead", "PERMISSIONS_ID"));
        permissionIDs.put((Long)DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "webRequest", "PERMISSIONS_ID"));
        permissionIDs.put((Long)DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "clipboardWrite", "PERMISSIONS_ID"));
        permissionIDs.put((Long)DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "desktopCapture", "PERMISSIONS_ID"));
        jsonObject.put("permission_ids", permissionIDs);
        return new PermissionFacade().getDangerousPermissions(jsonObject);
    }
    
    public JSONObject getDangerousExtensions(final JSONObject jsonObject) throws Exception {
        final JSONArray permissionIDs = new JSONArray();
        permissionIDs.put((Long)DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "webRequest", "PERMISSIONS_ID"));
        permissionIDs.put((Long)DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "nativeMessaging", "PERMISSIONS_ID"));
        permissionIDs.put((Long)DBUtil.getValueFromDB("ExtensionPermissions", "PERMISSIONS", "proxy", "PERMISSIONS_ID"));
        jsonObject.put("permission_ids", permissionIDs);
        return new PermissionFacade().getDangerousPermissions(jsonObject);
    }
    
    /**
     * The type is compared without regard to case, and it also becomes the key of the response, so
     * "Dangerous" answers under "Dangerous". An unknown or missing type returns the raw
     * PermissionFacade result for an empty request.
     */
    public JSONObject get(final JSONObject jsonObject) throws Exception {
        // getJSONObject throws JSONException when msg_header or filters is missing. optString
        // gives "" for a missing type, which then falls through to the default branch.
        final String type = jsonObject.getJSONObject("msg_header").getJSONObject("filters").optString("type");
        // A fresh empty object is built instead of passing the caller's request on. As a result,
        // getRecentExtensionInNetwork always sees no range and uses its default of 5.
        final JSONObject request = new JSONObject();
        if (type.equalsIgnoreCase("data_leakage")) {
            final JSONObject response = new JSONObject();
            response.put(type, this.getExtensionsFromDangerousPermissions(this.getDataLeakageExtensions(request)));
            return response;
        }
        if (type.equalsIgnoreCase("potential_threat")) {
            final JSONObject response = new JSONObject();
            // potential_threat passes no permission_ids at all, unlike data_leakage and dangerous.
            response.put(type, this.getExtensionsFromDangerousPermissions(new PermissionFacade().getDangerousPermissions(request)));
            return response;
        }
        if (type.equalsIgnoreCase("dangerous")) {
            final JSONObject response = new JSONObject();
            response.put(type, this.getExtensionsFromDangerousPermissions(this.getDangerousExtensions(request)));
            return response;
        }
        if (type.equalsIgnoreCase("recents")) {
            return this.getRecentExtensionInNetwork(request);
        }
        return new PermissionFacade().getDangerousPermissions(request);
    }
    
    /**
     * Expects a dangerous_permission array whose entries each carry an extension_ids array, and
     * throws JSONException if either is missing. The result has one JSON object per extension,
     * holding its name, ids and the count of managed resources that have it.
     */
    public JSONArray getExtensionsFromDangerousPermissions(final JSONObject jsonObject) throws JSONException {
        final JSONArray extensions = jsonObject.getJSONArray("dangerous_permission");
        // A set is used so that an extension listed under several permissions is queried only
        // once.
        final HashSet extensionIds = new HashSet();
        for (int i = 0; i < extensions.length(); ++i) {
            final JSONObject extensionDetails = extensions.getJSONObject(i);
            extensionIds.addAll(JSONUtil.getInstance().convertJSONArrayTOList(extensionDetails.getJSONArray("extension_ids")));
        }
        final SelectQuery sq = (SelectQuery)new SelectQueryImpl(Table.getTable("ExtensionGroups"));
        sq.addJoin(new Join("ExtensionGroups", "ExtensionDetails", new String[] { "ID" }, new String[] { "ID" }, 2));
        // The resource rows are joined through ManagedComputer to ManagedResourceBsp, so only
        // resources with rows in both tables are counted.
        sq.addJoin(new Join("ExtensionDetails", "ResourceToExtensions", new String[] { "EXTENSION_ID" }, new String[] { "EXTENSION_ID" }, 2));
        sq.addJoin(new Join("ResourceToExtensions", "ManagedComputer", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[] { "RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, 2));
        final Column name = new Column("ExtensionDetails", "NAME");
        final Column extensionId = new Column("ExtensionDetails", "EXTENSION_ID");
        final Column extensionUniqueId = new Column("ExtensionDetails", "ID");
        // MANAGED_RESOURCE_ID is counted per group of name, EXTENSION_ID and ID. Each row
        // therefore reports how many joined resource rows share one extension; for example, an
        // extension found on three managed computers yields resource_count 3.
        final Column resourceCount = new Column("ResourceToExtensions", "MANAGED_RESOURCE_ID").count();
        resourceCount.setColumnAlias("resource_count");
        sq.addSelectColumn(name);
        sq.addSelectColumn(extensionId);
        sq.addSelectColumn(extensionUniqueId);
        sq.addSelectColumn(resourceCount);
        // The range caps how many grouped rows come back, 5 when the request gives none. No sort
        // column is set in this query, so the rows returned are not chosen by count.
        final int range = jsonObject.optInt("range", 5);
        sq.setRange(new Range(0, range));
        final List groupByColumns = new ArrayList();
        groupByColumns.add(name);
        groupByColumns.add(extensionId);
        groupByColumns.add(extensionUniqueId);
        sq.setGroupByClause(new GroupByClause(groupByColumns));
        // The extension-id criteria built from the collected ids is ANDed with the shared managed
        // criteria from BMPCriteria.
        sq.setCriteria(new Criteria(new Column("ExtensionDetails", "EXTENSION_ID"), new ArrayList(extensionIds).toArray(), 8).and(BMPCriteria.getManagedCriteria()));
        final RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        final JSONArray extensionArray = new JSONArray();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                final JSONObject extensionDetails = new JSONObject();
                extensionDetails.put("name", (String)ds.getValue("NAME"));
                extensionDetails.put("extension_id", (Long)ds.getValue("EXTENSION_ID"));
                extensionDetails.put("Id", (String)ds.getValue("ID"));
                extensionDetails.put("resource_count", ds.getValue("resource_count"));
                extensionArray.put(extensionDetails);
            }
        }
        catch (final Exception ex) {
            // A failed query or read is only logged. The method then returns the rows read before
            // the failure, which may be an empty array.
            ExtensionFacade.logger.log(Level.SEVERE, "Exception in getExtensionsFromDangerousPermissions method --- " + ex.getMessage(), ex);
        }
        finally {
            // The DataSet and the connection are closed in separate try blocks, so a failure
            // closing the first still lets the second close.
            if (ds != null) {
                try {
                    ds.close();
                }
                catch (final SQLException e) {
                    ExtensionFacade.logger.log(Level.SEVERE, "Exception while closing the DS ---- " + e.getMessage(), e);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (final SQLException e) {
                    ExtensionFacade.logger.log(Level.SEVERE, "Exception while closing the Connection ---- " + e.getMessage(), e);
                }
            }
        }
        return extensionArray;
    }
    
    /**
     * Returns the extensions on managed computers, grouped and limited like
     * getExtensionsFromDangerousPermissions but with no permission filter. The array is wrapped
     * under recent_extensions, and a query error still returns the wrapper with whatever rows were
     * read.
     */
    public JSONObject getRecentExtensionInNetwork(final JSONObject jsonObject) throws JSONException {
        final SelectQuery sq = (SelectQuery)new SelectQueryImpl(Table.getTable("ExtensionGroups"));
        sq.addJoin(new Join("ExtensionGroups", "ExtensionDetails", new String[] { "ID" }, new String[] { "ID" }, 2));
        sq.addJoin(new Join("ExtensionDetails", "ResourceToExtensions", new String[] { "EXTENSION_ID" }, new String[] { "EXTENSION_ID" }, 2));
        // This join path reaches ManagedComputer through ManagedResourceBsp and Resource, the
        // reverse order of the permission query.
        sq.addJoin(new Join("ResourceToExtensions", "ManagedResourceBsp", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "MANAGED_RESOURCE_ID" }, 2));
        sq.addJoin(new Join("ManagedResourceBsp", "Resource", new String[] { "MANAGED_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        sq.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
        final Column name = new Column("ExtensionDetails", "NAME");
        final Column extensionId = new Column("ExtensionDetails", "EXTENSION_ID");
        final Column extensionUniqueId = new Column("ExtensionDetails", "ID");
        final Column detectedTime = new Column("ExtensionDetails", "DETECTED_TIME");
        final Column resourceCount = new Column("ResourceToExtensions", "MANAGED_RESOURCE_ID").count();
        resourceCount.setColumnAlias("resource_count");
        sq.addSelectColumn(name);
        sq.addSelectColumn(extensionId);
        sq.addSelectColumn(extensionUniqueId);
        sq.addSelectColumn(detectedTime);
        sq.addSelectColumn(resourceCount);
        final int range = jsonObject.optInt("range", 5);
        sq.setRange(new Range(0, range));
        final List groupByColumns = new ArrayList();
        groupByColumns.add(name);
        groupByColumns.add(extensionId);
        groupByColumns.add(extensionUniqueId);
        // DETECTED_TIME must be in the group-by because it is selected without an aggregate.
        groupByColumns.add(detectedTime);
        sq.setGroupByClause(new GroupByClause(groupByColumns));
        // The sort on DETECTED_TIME is set before the query runs, so the range of 5 keeps the
        // first rows in that order rather than arbitrary ones.
        sq.addSortColumn(new SortColumn(detectedTime, false));
        // On top of the managed criteria, extensions matched by BMPCriteria's BSP exclusion
        // criteria are filtered out.
        sq.setCriteria(BMPCriteria.getManagedCriteria().and(BMPCriteria.getBSPExtensionExcludeCriteria()));
        final RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        final JSONArray extensionArray = new JSONArray();
        final JSONObject response = new JSONObject();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                final JSONObject extensionDetails = new JSONObject();
                extensionDetails.put("name", (String)ds.getValue("NAME"));
                extensionDetails.put("extension_id", (Long)ds.getValue("EXTENSION_ID"));
                extensionDetails.put("Id", (String)ds.getValue("ID"));
                extensionDetails.put("detected_time", ds.getValue("DETECTED_TIME"));
                extensionDetails.put("resource_count", ds.getValue("resource_count"));
                extensionArray.put(extensionDetails);
            }
        }
        catch (final Exception ex) {
            ExtensionFacade.logger.log(Level.SEVERE, "Exception in getRecentExtensionInNetwork method --- " + ex.getMessage(), ex);
        }
        finally {
            if (ds != null) {
                try {
                    ds.close();
                }
                catch (final SQLException e) {
                    ExtensionFacade.logger.log(Level.SEVERE, "Exception while closing the DS ---- " + e.getMessage(), e);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (final SQLException e) {
                    ExtensionFacade.logger.log(Level.SEVERE, "Exception while closing the Connection ---- " + e.getMessage(), e);
                }
            }
        }
        response.put("recent_extensions", extensionArray);
        return response;
    }
    
    static {
        ExtensionFacade.logger = Logger.getLogger("BMPConfigurationLogger");
    }
}
