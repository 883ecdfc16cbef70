/*
 * Answers browser-inventory requests. Each public method reads ids and filters from the request's
 * msg_header, builds queries over the browser, version-group, installed-browser, plugin and
 * extension tables, and returns JSON for the caller. Counts limited to managed machines join
 * through ManagedComputer and ManagedResourceBsp and add BMPCriteria.getManagedCriteria(), while
 * the plugin and extension summary counts use left joins. getBrowserDetails and
 * getBrowserSpecificDetails run their queries in sequence on one RelationalAPI connection and turn
 * any failure into an HttpException. The list methods read through DataAccess, and the compliance
 * lookup hands off to the compliance classes.
 */
package com.me.bmp.server.browser;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.compliance.ComplianceDataRetriever;
import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.http.HttpException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the logger it has no fields; every method builds its own queries from scratch on each
 * call.
 */
public class BrowserFacade {

    /**
     * Receives the SEVERE log entries for exceptions caught in this class.
     */
    Logger logger = Logger.getLogger("BMPInventoryLogger");

    /**
     * Builds a summary for one browser: its name, distinct extension and plugin counts, highest
     * installed version, and how many managed machines have it. It also gives how many of those
     * installs are not on that highest version, and a per-version breakdown.
     * resource_identifier.browser_id must be present, or getLong throws JSONException before any
     * query runs.
     */
    public JSONObject getBrowserDetails(JSONObject message) throws JSONException {

        Long browser_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_id");

        Criteria cr = new Criteria(new Column("Browsers", "BROWSER_ID"), browser_id, QueryConstants.EQUAL);

        SelectQuery browsersCountQuery = new SelectQueryImpl(Table.getTable("Browsers"));

        // All joins are LEFT, so the grouped row still exists when the browser has no version
        // groups, installs, plugins or extensions, and the counts of missing rows come back as
        // zero.
        browsersCountQuery.addJoin(new Join("Browsers", "BrowsersGroup", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, Join.LEFT_JOIN));
        browsersCountQuery.addJoin(new Join("BrowsersGroup", "InstalledBrowsers", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, Join.LEFT_JOIN));
        browsersCountQuery.addJoin(new Join("InstalledBrowsers", "BrowserPluginRel", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, Join.LEFT_JOIN));
        // Extensions attach to Browsers directly, because ExtensionGroups.BROWSER_TYPE holds the
        // browser id rather than a version group.
        browsersCountQuery.addJoin(new Join("Browsers", "ExtensionGroups", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_TYPE"}, Join.LEFT_JOIN));
        browsersCountQuery.addJoin(new Join("ExtensionGroups", "ExtensionDetails", new String[]{"ID"}, new String[]{"ID"}, Join.LEFT_JOIN));

        // DISTINCT is needed because the plugin and extension joins multiply each other. A single
        // install with 3 plugin rows, joined with 2 extension rows, yields 6 rows, and a plain
        // COUNT would report 6 for both.
        Column pluginCount = new Column("BrowserPluginRel", "INSTALLED_PLUGIN_ID").distinct().count();

        pluginCount.setColumnAlias("plugin_count");

        Column extensionCount = new Column("ExtensionDetails", "EXTENSION_ID").distinct().count();

        extensionCount.setColumnAlias("extension_count");
        // MAX over every installed version of this browser; the value read from here also drives
        // the latest_not_installed_count query further down.
        Column latestVersion = new Column("InstalledBrowsers", "BSP_APPLICATION_VERSION").maximum();
        latestVersion.setColumnAlias("latest_version");
        browsersCountQuery.addSelectColumn(pluginCount);
        browsersCountQuery.addSelectColumn(extensionCount);
        browsersCountQuery.addSelectColumn(latestVersion);
        browsersCountQuery.addSelectColumn(new Column("Browsers", "BROWSER_NAME"));

        browsersCountQuery.setCriteria(cr);

        // Grouping by name collapses the joined rows into one row per browser name, and only the
        // first grouped row is read.
        List gpList = new ArrayList();
        gpList.add(new Column("Browsers", "BROWSER_NAME"));

        GroupByClause gpc = new GroupByClause(gpList);
        browsersCountQuery.setGroupByClause(gpc);

        SelectQuery installedBrowserCount = new SelectQueryImpl(Table.getTable("Browsers"));

        // These joins are inner, unlike those above, so only installs that reach a ManagedComputer
        // row are counted; ManagedResourceBsp is the only left join.
        installedBrowserCount.addJoin(new Join("Browsers", "BrowsersGroup", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, Join.INNER_JOIN));
        installedBrowserCount.addJoin(new Join("BrowsersGroup", "InstalledBrowsers", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, Join.INNER_JOIN));
        installedBrowserCount.addJoin(new Join("InstalledBrowsers", "ResourceToBrowserRel", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, Join.INNER_JOIN));
        installedBrowserCount.addJoin(new Join("ResourceToBrowserRel", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        installedBrowserCount.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.LEFT_JOIN));

        // A plain COUNT: each joined ResourceToBrowserRel row counts once, with no de-duplication
        // per machine.
        Column browserInstalledCount = new Column("ResourceToBrowserRel", "APPLICATION_ID").count();

        browserInstalledCount.setColumnAlias("installed_count");

        installedBrowserCount.addSelectColumn(browserInstalledCount);

        // This query runs twice. The criteria is widened after the first run, so its second result
        // means something different.
        installedBrowserCount.setCriteria(cr.and(BMPCriteria.getManagedCriteria()));
        // Gives one row per version group. The left join keeps installed versions that have no
        // machine relation, and their installed_count is 0. No managed-machine filter applies
        // here, so these per-version counts include relations to unmanaged machines.
        SelectQuery VersionQuery = new SelectQueryImpl(Table.getTable("Browsers"));

        VersionQuery.addJoin(new Join("Browsers", "BrowsersGroup", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, Join.INNER_JOIN));
        VersionQuery.addJoin(new Join("BrowsersGroup", "InstalledBrowsers", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, Join.INNER_JOIN));
        VersionQuery.addJoin(new Join("InstalledBrowsers", "ResourceToBrowserRel", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, Join.LEFT_JOIN));

        List<Column> columnList = new ArrayList<Column>();
        columnList.add(Column.getColumn("BrowsersGroup", "BROWSER_VERSION"));
        columnList.add(Column.getColumn("BrowsersGroup", "BROWSER_GROUP_ID"));

        VersionQuery.addSelectColumns(columnList);

        // The same count column is reused, so each version row also exposes its count under the
        // alias installed_count.
        VersionQuery.addSelectColumn(browserInstalledCount);

        VersionQuery.setCriteria(cr);

        // Grouping by both version text and group id keeps two groups that share a version string
        // apart.
        GroupByClause groupByClause = new GroupByClause(columnList);
        VersionQuery.setGroupByClause(groupByClause);

        DataSet ds = null;

        Connection conn = null;

        RelationalAPI rapi = RelationalAPI.getInstance();

        JSONObject browserDetail = new JSONObject();
        try {

            // All four queries share this connection, which the finally block closes whether or
            // not they succeed.
            conn = rapi.getConnection();

            ds = rapi.executeQuery(browsersCountQuery, conn);

            // When the browser id matches nothing, no row comes back, and the name, count and
            // latest_version keys are left out of the result.
            if (ds.next()) {
                browserDetail.put("browser_name", ds.getValue("BROWSER_NAME"));
                browserDetail.put("installed_extensions", ds.getValue("extension_count"));
                browserDetail.put("installed_plugins", ds.getValue("plugin_count"));

                browserDetail.put("latest_version", ds.getValue("latest_version"));
            }
            ds.close();

            ds = rapi.executeQuery(installedBrowserCount, conn);

            if (ds.next()) {

                browserDetail.put("installed_count", ds.getValue("installed_count"));

            }
            ds.close();

            // Compares against the MAX read earlier; if latest_version was never put, optString
            // supplies "-1" so the criterion still has a value. Example: managed installs at
            // versions 90, 91 and 91, with a latest of 91, give installed_count 3 and
            // latest_not_installed_count 1.
            Criteria latestNotInstalledComp = new Criteria(new Column("InstalledBrowsers", "BSP_APPLICATION_VERSION"), browserDetail.optString("latest_version", "-1"), QueryConstants.NOT_EQUAL);

            // Appends to the criteria already on installedBrowserCount, so the browser and managed
            // filters still hold. This must come after the installed_count run, which needs the
            // criteria without the version filter.
            installedBrowserCount.setCriteria(installedBrowserCount.getCriteria().and(latestNotInstalledComp));

            ds = rapi.executeQuery(installedBrowserCount, conn);

            if (ds.next()) {

                browserDetail.put("latest_not_installed_count", ds.getValue("installed_count"));

            }
            ds.close();

            // Each grouped row becomes one entry of versions; an empty array is stored when no
            // version group has an installed-browser row.
            ds = rapi.executeQuery(VersionQuery, conn);
            JSONArray versions = new JSONArray();
            while (ds.next()) {
                JSONObject version = new JSONObject();
                version.put("version", ds.getValue("BROWSER_VERSION"));
                version.put("id", ds.getValue("BROWSER_GROUP_ID"));
                version.put("installed_count", ds.getValue("installed_count"));
                versions.put(version);
            }
            browserDetail.put("versions", versions);
            ds.close();

        } catch (Exception ex) {
            // Any failure, including JSON errors, is logged and rethrown as an HttpException with
            // status 417, so a partly built browserDetail is never returned.
            logger.log(Level.SEVERE, null, ex);
            throw new HttpException(HttpServletResponse.SC_EXPECTATION_FAILED, ex.getLocalizedMessage());
        } finally {
            // Runs after the catch rethrows. SQLExceptions raised while closing are only logged,
            // so they cannot replace the exception being thrown.
            if (conn != null) {
                try {
                    conn.close();

                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }

            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
            }
        }

        return browserDetail;

    }

    /**
     * Works like getBrowserDetails for a single version group. resource_identifier must carry both
     * browser_id and version_id, and both must match. A version_id that belongs to another browser
     * yields no name or counts, only an installed_count of 0 from the ungrouped count query.
     */
    public JSONObject getBrowserSpecificDetails(JSONObject message) throws JSONException {
        Long browser_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_id");
        Long verison_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("version_id");

        Criteria cr = new Criteria(new Column("Browsers", "BROWSER_ID"), browser_id, QueryConstants.EQUAL);

        Criteria cr2 = new Criteria(new Column("BrowsersGroup", "BROWSER_GROUP_ID"), verison_id, QueryConstants.EQUAL);

        cr = cr.and(cr2);

        // Starts from InstalledBrowsers, so the version group needs at least one installed-browser
        // row to give a summary row; the left joins then attach plugins and the browser's
        // extension groups.
        SelectQuery browsersCountQuery = new SelectQueryImpl(Table.getTable("InstalledBrowsers"));

        browsersCountQuery.addJoin(new Join("InstalledBrowsers", "BrowserPluginRel", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, Join.LEFT_JOIN));
        browsersCountQuery.addJoin(new Join("InstalledBrowsers", "BrowsersGroup", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, Join.LEFT_JOIN));
        browsersCountQuery.addJoin(new Join("BrowsersGroup", "Browsers", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, Join.LEFT_JOIN));
        browsersCountQuery.addJoin(new Join("Browsers", "ExtensionGroups", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_TYPE"}, Join.LEFT_JOIN));

        Column pluginCount = new Column("BrowserPluginRel", "INSTALLED_PLUGIN_ID").distinct();
        pluginCount = pluginCount.count();
        pluginCount.setColumnAlias("plugin_count");
        // Counts distinct extension groups of the browser, not extension ids as getBrowserDetails
        // does. The two methods can therefore report different installed_extensions for the same
        // browser.
        Column extensionCount = new Column("ExtensionGroups", "ID").distinct();
        extensionCount = extensionCount.count();
        extensionCount.setColumnAlias("extension_count");
        browsersCountQuery.addSelectColumn(pluginCount);
        browsersCountQuery.addSelectColumn(extensionCount);
        browsersCountQuery.addSelectColumn(new Column("Browsers", "BROWSER_NAME"));
        browsersCountQuery.addSelectColumn(new Column("BrowsersGroup", "BROWSER_VERSION"));

        browsersCountQuery.setCriteria(cr);

        // Grouping by name and version collapses the chosen browser/version pair into one row.
        List gpList = new ArrayList();
        gpList.add(new Column("Browsers", "BROWSER_NAME"));
        gpList.add(new Column("BrowsersGroup", "BROWSER_VERSION"));

        GroupByClause gpc = new GroupByClause(gpList);
        browsersCountQuery.setGroupByClause(gpc);

        // The same managed-machine count as in getBrowserDetails, narrowed here by the
        // version-group criterion carried in cr.
        SelectQuery installedBrowserCount = new SelectQueryImpl(Table.getTable("Browsers"));

        installedBrowserCount.addJoin(new Join("Browsers", "BrowsersGroup", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, Join.INNER_JOIN));
        installedBrowserCount.addJoin(new Join("BrowsersGroup", "InstalledBrowsers", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, Join.INNER_JOIN));
        installedBrowserCount.addJoin(new Join("InstalledBrowsers", "ResourceToBrowserRel", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, Join.INNER_JOIN));
        installedBrowserCount.addJoin(new Join("ResourceToBrowserRel", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        installedBrowserCount.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.LEFT_JOIN));

        Column browserInstalledCount = new Column("ResourceToBrowserRel", "APPLICATION_ID").count();

        browserInstalledCount.setColumnAlias("installed_count");

        installedBrowserCount.addSelectColumn(browserInstalledCount);

        installedBrowserCount.setCriteria(cr.and(BMPCriteria.getManagedCriteria()));

        DataSet ds = null;

        Connection conn = null;

        RelationalAPI rapi = RelationalAPI.getInstance();

        JSONObject browserDetail = new JSONObject();
        try {

            conn = rapi.getConnection();

            ds = rapi.executeQuery(browsersCountQuery, conn);

            if (ds.next()) {
                browserDetail.put("browser_name", ds.getValue("BROWSER_NAME"));
                browserDetail.put("version", ds.getValue("BROWSER_VERSION"));
                browserDetail.put("installed_extensions", ds.getValue("extension_count"));
                browserDetail.put("installed_plugins", ds.getValue("plugin_count"));
            }
            ds.close();

            ds = rapi.executeQuery(installedBrowserCount, conn);

            if (ds.next()) {

                browserDetail.put("installed_count", ds.getValue("installed_count"));

            }

            ds.close();

        } catch (Exception ex) {
            // Same handling as getBrowserDetails: logged, then rethrown as an HttpException with
            // status 417.
            logger.log(Level.SEVERE, null, ex);
            throw new HttpException(HttpServletResponse.SC_EXPECTATION_FAILED, ex.getLocalizedMessage());
        } finally {
            if (conn != null) {
                try {
                    conn.close();

                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }

            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
            }
        }

        return browserDetail;
    }

    /**
     * Lists every Browsers row with its name, its BROWSER_ID under the key browser_type, and how
     * many managed computers have it as their default browser. It runs one extra query per
     * browser, so cost grows with the number of browser rows.
     */
    public JSONArray getBrowserList(JSONObject json) throws DataAccessException, JSONException {
        SelectQuery browserList = new SelectQueryImpl(Table.getTable("Browsers"));

        browserList.addSelectColumn(new Column(null, "*"));

        DataObject dO = DataAccess.get(browserList);
        Iterator itr = dO.getRows("Browsers");

        JSONArray browsers = new JSONArray();

        while (itr.hasNext()) {
            JSONObject browserJSON = new JSONObject();
            Row browserRow = (Row) itr.next();
            browserJSON.put("browser_name", browserRow.get("BROWSER_NAME"));
            browserJSON.put("browser_type", browserRow.get("BROWSER_ID"));

            // Failures are contained per browser. If the count query fails, the error is logged
            // and the browser is still added, without default_browser_count.
            try {
                SelectQuery managedQuery = new SelectQueryImpl(Table.getTable("DefaultBrowserInResource"));

                managedQuery.addJoin(new Join("DefaultBrowserInResource", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                managedQuery.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
                managedQuery.addSelectColumn(new Column(null, "*"));
                managedQuery.setCriteria(BMPCriteria.getManagedCriteria().and(new Criteria(new Column("DefaultBrowserInResource", "BROWSER_ID"), browserRow.get("BROWSER_ID"), QueryConstants.EQUAL)));
                // The count is the number of ManagedComputer rows the fetched DataObject holds for
                // this browser, taken as the size of their RESOURCE_ID list.
                browserJSON.put("default_browser_count", DBUtil.getColumnValuesAsList(DataAccess.get(managedQuery).getRows("ManagedComputer"), "RESOURCE_ID").size());
            } catch (Exception ex) {
                logger.log(Level.SEVERE, null, ex);
            }

            browsers.put(browserJSON);
        }
        return browsers;

    }

    /**
     * Returns the compliance category rules that apply to one browser. The profile comes from
     * resource_identifier when given, otherwise from the default profile, and is then converted to
     * a compliance id. Exceptions from the compliance classes propagate unchanged.
     */
    public JSONObject getBrowserComplianceDetails(JSONObject message) throws Exception {
        Long browser_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_id");
        JSONObject resourceIdentifier = message.getJSONObject("msg_header").getJSONObject("resource_identifier");
        // The key is read exactly as "complianc_id"; a request without that exact key falls back
        // to the default profile.
        Long compliance_id = resourceIdentifier.has("complianc_id") ? resourceIdentifier.getLong("complianc_id") : new ComplianceProfileHandler().getDefaultComplianceProfile();
        compliance_id = new ComplianceProfileHandler().getComplianceIdForProfileID(compliance_id);
        // Map the browser id to its compliance rule type
        int type = -1;
        // Browser ids 1, 3, 4 and 2 map to rule types 1, 2, 4 and 8, and any other id leaves -1.
        // Comparing the Long with a long literal unboxes browser_id, so values are compared, not
        // references.
        if (browser_id == 1l) {
            type = 1;
        } else if (browser_id == 3l) {
            type = 2;
        } else if (browser_id == 4l) {
            type = 4;
        } else if (browser_id == 2l) {
            type = 8;
        }
        JSONObject json = new JSONObject();
        json.put("rule_type", type);
        json.put("compliance_id", compliance_id);
        // The compliance id is passed both on its own and as a one-element array.
        json.put("compliance_ids", new JSONArray().put(compliance_id));

        ComplianceDataRetriever cmpRt = new ComplianceDataRetriever();
        // Called for its effect on json. The next line expects it to have added sub_rule_ids, and
        // getJSONArray throws JSONException if that key is absent.
        cmpRt.getApplicableRuleIdsForRuleTypes(json);//Get all rules for the given rule type
        JSONArray ruleIds = json.getJSONArray("sub_rule_ids");
        // With no applicable rules, an empty object is returned and category details are never
        // fetched.
        if (ruleIds != null && ruleIds.length() > 0) {
            return cmpRt.getCategoryRulesDetails(json);
        }
        return new JSONObject();
    }

    /**
     * Returns the EXTENSION_ID values of a browser's extensions, optionally narrowed by
     * msg_header.filters.type. The filters object must be present, since getJSONObject throws
     * without it. An absent type makes optString return an empty string, which means no filter.
     */
    public JSONArray getExtensionsInBrowsers(JSONObject jsonObject) throws Exception {
        Long browser_id = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_id");
        JSONArray extensionsArray = new JSONArray();
        String type = jsonObject.getJSONObject("msg_header").getJSONObject("filters").optString("type");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Browsers"));
        // Inner joins, so only extension groups keyed to this browser id that have extension
        // details produce rows.
        sq.addJoin(new Join("Browsers", "ExtensionGroups", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_TYPE"}, Join.INNER_JOIN));
        sq.addJoin(new Join("ExtensionGroups", "ExtensionDetails", new String[]{"ID"}, new String[]{"ID"}, Join.INNER_JOIN));
        Column extensionGroupIDColumn = new Column("ExtensionDetails", "EXTENSION_ID");
        sq.addSelectColumn(extensionGroupIDColumn);
        Criteria cr = null;
        //Filters
        if (type != null && !type.isEmpty()) {
            // The recognised types are dangerous_permission, native_messaging, web_request and
            // side_load, compared ignoring case. Any other non-empty type builds these objects but
            // adds nothing to the query, leaving only the browser criterion.
            List groupByColumns = new ArrayList();
            groupByColumns.add(extensionGroupIDColumn);

            Column countCol = extensionGroupIDColumn.count();
            // Counts joined rows whose install type is neither admin nor Whitelist. The HAVING
            // built from it keeps an extension only if at least one such install exists.
            CaseExpression ce = new CaseExpression("not_admin");
            ce.addWhen(new Criteria(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "admin", QueryConstants.NOT_EQUAL).and(new Criteria(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "Whitelist", QueryConstants.NOT_EQUAL)), 1);
            Column countNotAdmin = ce.count();
            Criteria notAdminCrit = new Criteria(countNotAdmin, 0, QueryConstants.GREATER_THAN);
            Criteria groupByCrit = new Criteria(countCol, 2, QueryConstants.EQUAL);

            Long[] per = null;
            GroupByClause gpc = null;
            if (type.equalsIgnoreCase("dangerous_permission") || type.equalsIgnoreCase("native_messaging") || type.equalsIgnoreCase("web_request") || type.equalsIgnoreCase("side_load")) {
                if (type.equalsIgnoreCase("dangerous_permission") || type.equalsIgnoreCase("native_messaging") || type.equalsIgnoreCase("web_request")) {
                    if (type.equalsIgnoreCase("dangerous_permission")) {
                        // Each permission type filters on its own PERMISSIONS_ID values;
                        // dangerous_permission takes both ids the other two use, 28 and 55.
                        per = new Long[]{28L, 55L};
                    } else if (type.equalsIgnoreCase("native_messaging")) {
                        per = new Long[]{28L};
                    } else if (type.equalsIgnoreCase("web_request")) {
                        per = new Long[]{55L};
                    }

                    // IN matches any listed id, so an extension qualifies if it has at least one
                    // of them; the HAVING then keeps it only when it also has a non-admin,
                    // non-Whitelist install.
                    cr = new Criteria(new Column("ExtensionPermissions", "PERMISSIONS_ID"), per, QueryConstants.IN);
                    gpc = new GroupByClause(groupByColumns, notAdminCrit);
                }
                // side_load sets no permission criterion, but the inner permission joins below
                // still apply, so only extension groups with some detected permission can match.
                // Its HAVING keeps extensions with at least one sideload install.
                if (type.equalsIgnoreCase("side_load")) {
                    CaseExpression ce1 = new CaseExpression("side_loaded");
                    ce1.addWhen(new Criteria(new Column("InstalledExtensionDetailsInResource", "EXTN_INSTALL_TYPE"), "sideload", QueryConstants.EQUAL), 1);
                    Column sideLoadCount = ce1.count();
                    Criteria sideloadCriteria = new Criteria(sideLoadCount, 0, QueryConstants.GREATER_THAN);
                    gpc = new GroupByClause(groupByColumns, sideloadCriteria);
                }
                // These joins link each extension to its detected permissions and to the managed
                // machines where it is installed, and GROUP BY EXTENSION_ID folds them back to one
                // row per extension.
                sq.addJoin(new Join("ExtensionGroups", "DetectedExtensionPermission", new String[]{"EXTENSION_GROUP_ID"}, new String[]{"EXTENSION_GROUP_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("DetectedExtensionPermission", "ExtensionPermissions", new String[]{"EXTN_PERMISSIONS"}, new String[]{"PERMISSIONS_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ExtensionDetails", "ResourceToExtensions", new String[]{"EXTENSION_ID"}, new String[]{"EXTENSION_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ResourceToExtensions", "InstalledExtensionDetailsInResource", new String[]{"RES_TO_EXTN_ID"}, new String[]{"RES_TO_EXTN_ID"}, Join.INNER_JOIN));

                sq.addJoin(new Join("ResourceToExtensions", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));

                sq.setGroupByClause(gpc);
                // cr is null for side_load and holds the permission filter for the other three
                // types; either way the managed-machine criteria is added.
                if (cr != null) {
                    cr = cr.and(BMPCriteria.getManagedCriteria());
                } else {
                    cr = BMPCriteria.getManagedCriteria();
                }
            }
        }
        // The browser filter is always applied last, on top of whatever filter criteria was built.
        Criteria browserCriteria = new Criteria(new Column("Browsers", "BROWSER_ID"), browser_id, QueryConstants.EQUAL);
        if (cr != null) {
            cr = cr.and(browserCriteria);
        } else {
            cr = browserCriteria;
        }
        sq.setCriteria(cr);
        // The ids are taken from the ExtensionDetails rows of the fetched DataObject.
        extensionsArray = new JSONArray(DBUtil.getColumnValuesAsList(DataAccess.get(sq).getRows("ExtensionDetails"), "EXTENSION_ID"));
        return extensionsArray;
    }

    /**
     * Returns the PLUGIN_ID values of plugins installed with any version of a browser, optionally
     * filtered by msg_header.filters.type set to unsigned or outdated, matched ignoring case. As
     * in getExtensionsInBrowsers, filters must be present and an empty type means no filter.
     */
    public JSONArray getPluginsInBrowser(JSONObject jsonObject) throws Exception {
        Long browser_id = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("browser_id");
        JSONArray pluginArray = new JSONArray();
        String type = jsonObject.getJSONObject("msg_header").getJSONObject("filters").optString("type");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Browsers"));
        sq.addJoin(new Join("Browsers", "BrowsersGroup", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("BrowsersGroup", "InstalledBrowsers", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("InstalledBrowsers", "BrowserPluginRel", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, Join.INNER_JOIN));
        // Inner joins all the way to PluginGroups, so only plugins with both a version group and a
        // plugin group are listed.
        sq.addJoin(new Join("BrowserPluginRel", "PluginDetails", new String[]{"INSTALLED_PLUGIN_ID"}, new String[]{"PLUGIN_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("PluginDetails", "PluginVersionGroups", new String[]{"PLUGIN_VERSION_GROUP_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("PluginVersionGroups", "PluginGroups", new String[]{"PLUGIN_GROUP_ID"}, new String[]{"PLUGIN_GROUP_ID"}, Join.INNER_JOIN));

        Column pluginIDColumn = new Column("PluginDetails", "PLUGIN_ID");
        sq.addSelectColumn(pluginIDColumn);
        Criteria cr = null;
        //Filters
        if (type != null && !type.isEmpty()) {
            List groupByColumns = new ArrayList();
            groupByColumns.add(pluginIDColumn);
            // Counts rows whose SIGNATURE equals Unsigned; the unsigned filter keeps plugins with
            // at least one such managed install.
            CaseExpression ce = new CaseExpression("unsigned");
            ce.addWhen(new Criteria(new Column("ResourceToPluginRel", "SIGNATURE"), "Unsigned", QueryConstants.EQUAL), 1);
            Column countUnsigned = ce.count();
            Criteria unsignedCrit = new Criteria(countUnsigned, 0, QueryConstants.GREATER_THAN);
            // Counts rows whose component STATUS is not 101; the outdated filter keeps plugins
            // with at least one such row. Both case expressions are built for every non-empty
            // type, but only the chosen filter's one is used.
            CaseExpression ce1 = new CaseExpression("unsigned");
            ce1.addWhen(new Criteria(new Column("ResourceToComponents", "STATUS"), 101, QueryConstants.NOT_EQUAL), 1);
            Column countOutdated = ce1.count();
            Criteria outdatedCriteria = new Criteria(countOutdated, 0, QueryConstants.GREATER_THAN);
            GroupByClause gpc = null;
            if (type.equalsIgnoreCase("unsigned")) {
                // Links each plugin to the managed machines it is installed on, so the unsigned
                // count sees one row per install.
                sq.addJoin(new Join("PluginDetails", "ResourceToPluginRel", new String[]{"PLUGIN_ID"}, new String[]{"INSTALLED_PLUGIN_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ResourceToPluginRel", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));

                gpc = new GroupByClause(groupByColumns, unsignedCrit);
                cr = BMPCriteria.getManagedCriteria();
            } else if (type.equalsIgnoreCase("outdated")) {
                // Reaches each machine's status for the plugin group's component through
                // Components and ResourceToComponents, then the managed machines through
                // ResourceToPluginRel.
                sq.addJoin(new Join("PluginGroups", "Components", new String[]{"CLS_ID"}, new String[]{"CLASS_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("Components", "ResourceToComponents", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ResourceToComponents", "ResourceToPluginRel", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ResourceToPluginRel", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, Join.INNER_JOIN));

                gpc = new GroupByClause(groupByColumns, outdatedCriteria);
                cr = BMPCriteria.getManagedCriteria();
            }
            // For any other non-empty type, gpc is still null here and cr stays null, so only the
            // browser criterion applies.
            sq.setGroupByClause(gpc);
        }
        Criteria browserCriteria = new Criteria(new Column("Browsers", "BROWSER_ID"), browser_id, QueryConstants.EQUAL);
        if (cr != null) {
            cr = cr.and(browserCriteria);
        } else {
            cr = browserCriteria;
        }
        sq.setCriteria(cr);
        // The ids are taken from the PluginDetails rows of the fetched DataObject.
        pluginArray = new JSONArray(DBUtil.getColumnValuesAsList(DataAccess.get(sq).getRows("PluginDetails"), "PLUGIN_ID"));
        return pluginArray;
    }

}
