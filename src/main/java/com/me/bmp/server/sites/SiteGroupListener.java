/*
 * Rebuilds browser-side configuration output after a web domain group changes. groupChanged reads
 * the group id and passes it to four regenerate methods in a fixed order: browser router files,
 * Java rules manager XML and signed jar, web sandboxing XML and HTML, and download access JSON.
 * Each method queries the database for the collection and profile ids tied to the group. It turns
 * each result row into a JSONObject carrying PROFILE_ID, COLLECTION_ID and the current customer
 * id, and hands that object to a handler. Each method catches and logs its own exceptions on
 * BMPConfigurationLogger and closes its DataSet and Connection in finally.
 */
package com.me.bmp.server.sites;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.bmp.server.browserrouter.BrowserRouterHandler;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.downloadaccess.DownloadAccessHandler;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerHandler;
import com.me.bmp.server.listeners.GroupListener;
import com.me.bmp.server.websandboxing.WebSandBoxingHandler;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so each call builds its own query, connection and per-row JSON objects and shares
 * no state between calls.
 */
public class SiteGroupListener implements GroupListener {

    @Override
    public void groupChanged(JSONObject groupDetails) throws JSONException {

        // getLong throws JSONException if group_id is missing or not numeric; that happens before
        // any regeneration runs and reaches the caller.
        Long groupId = groupDetails.getLong("group_id");
        // The four calls run in this order, and each one runs even if an earlier one failed,
        // because every regenerate method catches Exception itself.
        regenerateRouter(groupId);
        regenerateJavaRulesManager(groupId);
        regenerateWebIsolationProfiles(groupId);
        regenerateDownloadAccessProfiles(groupId);

    }

    public void regenerateRouter(Long groupId) {
        // Walks from RouterGroupDomainDetails through Router, ConfigDataItem, ConfigData and
        // CfgDataToCollection to RecentProfileToColln, so each row pairs a collection id with a
        // profile id reached from a router linked to the group.
        SelectQuery browserRouterGroupSiteQuery = new SelectQueryImpl(Table.getTable("RouterGroupDomainDetails"));
        browserRouterGroupSiteQuery.addJoin(new Join("RouterGroupDomainDetails", "Router", new String[]{"ROUTER_ID"}, new String[]{"ROUTER_ID"}, 2));
        // Router.ROUTER_ID is matched against ConfigDataItem.CONFIG_DATA_ITEM_ID, so the router is
        // tied to the config item that shares its id.
        browserRouterGroupSiteQuery.addJoin(new Join("Router", "ConfigDataItem", new String[]{"ROUTER_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));
        browserRouterGroupSiteQuery.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));
        browserRouterGroupSiteQuery.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        browserRouterGroupSiteQuery.addJoin(new Join("CfgDataToCollection", "RecentProfileToColln", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        browserRouterGroupSiteQuery.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
        browserRouterGroupSiteQuery.addSelectColumn(new Column("RecentProfileToColln", "PROFILE_ID"));
        // The filter is on RouterGroupDomainDetails.WEBDOMAIN_GROUP_ID, compared with groupId.
        browserRouterGroupSiteQuery.setCriteria(new Criteria(new Column("RouterGroupDomainDetails", "WEBDOMAIN_GROUP_ID"), groupId, 0));

        DataSet ds = null;
        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(browserRouterGroupSiteQuery, conn);
            // Each row has its own catch, so an exception on one row is logged and the remaining
            // rows are still processed.
            while (ds.next()) {
                try {
                JSONObject routerDetails = new JSONObject();
                // In org.json, putting a null value removes the key, so a row with a null
                // COLLECTION_ID leaves no key, getLong below throws, and only that row is skipped.
                routerDetails.put("PROFILE_ID", ds.getValue("PROFILE_ID"));
                routerDetails.put("COLLECTION_ID", ds.getValue("COLLECTION_ID"));
                routerDetails.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());

                Long collectionID = routerDetails.getLong("COLLECTION_ID");
                DataObject DO = DataAccess.constructDataObject();
                if (collectionID != null) {
                    // Every configuration stored for the collection is merged into one DataObject,
                    // which is passed to the handler under data_object.
                    List<DataObject> DOLis = BMPConfigUtil.getConfigurations(collectionID);
                    Iterator<DataObject> DOIterator = DOLis.iterator();
                    while (DOIterator.hasNext()) {
                        DO.merge(DOIterator.next());
                    }
                    routerDetails.put("data_object", DO);
                }
                // This call must leave a "router_json" object holding a "UrlsToRoute" array in
                // routerDetails, or getJSONObject below throws and this row is skipped.
                BrowserRouterHandler.getInstance().getBrowserRouterDetails(routerDetails);
                // The XML file is written while each UrlsToRoute entry still carries doc_type, and
                // the JSON file is written only after it is stripped; swapping these steps would
                // change what one of the files contains.
                BrowserRouterHandler.getInstance().createXMLRouterFile(routerDetails);
                JSONUtil.removeKeyFromJSONArray(routerDetails.getJSONObject("router_json").getJSONArray("UrlsToRoute"), "doc_type");
                BrowserRouterHandler.getInstance().createJSONRouterFile(routerDetails);
                } catch (Exception ex) {
                    Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage(), ex);
                }
                
            
            }
        } catch (Exception ex) {
            // Reached when getting the connection, running the query or advancing the DataSet
            // fails; it ends the loop for all remaining rows and logs only the message, without
            // the stack trace.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage());
        } finally {
            // The DataSet and the Connection are closed in separate try blocks, so a failure
            // closing the DataSet still lets the connection close.
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (SQLException e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, e.getMessage());
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, e.getMessage());
            }
        }

    }

    public void regenerateJavaRulesManager(Long groupId) {
        SelectQuery jrmGroupSiteQuery = new SelectQueryImpl(Table.getTable("JRMForGroupDomains"));
        // JRM_COLLECTION_ID is joined to JRM_CONFIG_DATA_ITEM_ID and then on through
        // ConfigDataItem, ConfigData and CfgDataToCollection, so each row gives a collection and
        // profile reached from a JRM entry for the group.
        jrmGroupSiteQuery.addJoin(new Join("JRMForGroupDomains", "JRMConfigDataItems", new String[]{"JRM_COLLECTION_ID"}, new String[]{"JRM_CONFIG_DATA_ITEM_ID"}, 2));
        jrmGroupSiteQuery.addJoin(new Join("JRMConfigDataItems", "ConfigDataItem", new String[]{"JRM_CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));
        jrmGroupSiteQuery.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 1));
        jrmGroupSiteQuery.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        jrmGroupSiteQuery.addJoin(new Join("CfgDataToCollection", "RecentProfileToColln", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        jrmGroupSiteQuery.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
        jrmGroupSiteQuery.addSelectColumn(new Column("RecentProfileToColln", "PROFILE_ID"));
        // The filter is on JRMForGroupDomains.WEBDOMAIN_GROUP_ID, compared with groupId.
        jrmGroupSiteQuery.setCriteria(new Criteria(new Column("JRMForGroupDomains", "WEBDOMAIN_GROUP_ID"), groupId, 0));

        DataSet ds = null;
        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(jrmGroupSiteQuery, conn);
            while (ds.next()) {
                // As in regenerateRouter, a failure on one row is logged with its stack trace and
                // the loop moves on to the next row.
                try {
                JSONObject jrmDetail = new JSONObject();
                jrmDetail.put("PROFILE_ID", ds.getValue("PROFILE_ID"));
                jrmDetail.put("COLLECTION_ID", ds.getValue("COLLECTION_ID"));
                jrmDetail.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
                Long collectionID = jrmDetail.getLong("COLLECTION_ID");
                DataObject DO = DataAccess.constructDataObject();
                if (collectionID != null) {
                    List<DataObject> DOLists = BMPConfigUtil.getConfigurations(collectionID);
                    Iterator<DataObject> DOIterator = DOLists.iterator();
                    while (DOIterator.hasNext()) {
                        DO.merge(DOIterator.next());
                    }
                    jrmDetail.put("data_object", DO);
                }
                // The same jrmDetail object passes through all three calls in order, so
                // createJRMXMLFileAndJar and createAndSignJar see whatever the earlier calls put
                // into it.
                JavaRulesManagerHandler.getInstance().getBrowserRouterDetails(jrmDetail);
                JavaRulesManagerHandler.getInstance().createJRMXMLFileAndJar(jrmDetail);
                JavaRulesManagerHandler.getInstance().createAndSignJar(jrmDetail);
                } catch (Exception ex) {
                    Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        } catch (Exception ex) {
            // Only failures outside the per-row block land here, such as getting the connection or
            // running the query, and only the message is logged.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (SQLException e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, e.getMessage());
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, e.getMessage());
            }
        }
    }

    public void regenerateWebIsolationProfiles(Long groupId) {
        SelectQuery sandBoxingGroupSiteQuery = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        // WebDomainGroup.GROUP_ID is joined to Sites.SITE_ID, and the filter below compares
        // WebSandBoxingSiteRelation.SITE_ID with groupId, so the group id is matched as a site id
        // throughout this query.
        sandBoxingGroupSiteQuery.addJoin(new Join("WebDomainGroup", "Sites", new String[]{"GROUP_ID"}, new String[]{"SITE_ID"}, 2));
        sandBoxingGroupSiteQuery.addJoin(new Join("Sites", "WebSandBoxingSiteRelation", new String[]{"SITE_ID"}, new String[]{"SITE_ID"}, 2));
        sandBoxingGroupSiteQuery.addJoin(new Join("WebSandBoxingSiteRelation", "WebSandBoxingConfigRel", new String[]{"WEB_SANDBOXING_ID"}, new String[]{"WEB_SANDBOXING_ID"}, 1));
        sandBoxingGroupSiteQuery.addJoin(new Join("WebSandBoxingConfigRel", "ConfigDataItem", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));
        sandBoxingGroupSiteQuery.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        sandBoxingGroupSiteQuery.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        sandBoxingGroupSiteQuery.addJoin(new Join("CfgDataToCollection", "RecentProfileToColln", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        sandBoxingGroupSiteQuery.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
        sandBoxingGroupSiteQuery.addSelectColumn(new Column("RecentProfileToColln", "PROFILE_ID"));
        sandBoxingGroupSiteQuery.setCriteria(new Criteria(new Column("WebSandBoxingSiteRelation", "SITE_ID"), groupId, 0));

        DataSet ds = null;
        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sandBoxingGroupSiteQuery, conn);
            // There is no per-row catch here: an exception on any row ends the loop, skips the
            // remaining rows and is logged by the outer catch without a stack trace.
            while (ds.next()) {
                // Unlike the router and JRM paths, no merged data_object is added; the row object
                // carries only the two ids and the customer id.
                JSONObject sandboxingDetails = new JSONObject();
                sandboxingDetails.put("PROFILE_ID", ds.getValue("PROFILE_ID"));
                sandboxingDetails.put("COLLECTION_ID", ds.getValue("COLLECTION_ID"));
                sandboxingDetails.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
                // A new handler is made for each row; generateXMLForTheData gets what
                // getWebSandBoxingDetails returns, while generateHTMLFromXSLandXML gets the
                // original row object and runs only after the XML step has returned.
                WebSandBoxingHandler webh = new WebSandBoxingHandler();
                webh.generateXMLForTheData(webh.getWebSandBoxingDetails(sandboxingDetails));
                webh.generateHTMLFromXSLandXML(sandboxingDetails);
            }
        } catch (Exception ex) {
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (SQLException e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, e.getMessage());
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, e.getMessage());
            }
        }
    }

    public void regenerateDownloadAccessProfiles(Long groupId) {
        // Same join chain as regenerateWebIsolationProfiles, with the DownloadAccess relation
        // tables in place of the sandboxing ones; the filter compares
        // DownloadAccessSiteRelation.SITE_ID with groupId.
        SelectQuery DownloadAccessGroupSiteQuery = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        DownloadAccessGroupSiteQuery.addJoin(new Join("WebDomainGroup", "Sites", new String[]{"GROUP_ID"}, new String[]{"SITE_ID"}, 2));
        DownloadAccessGroupSiteQuery.addJoin(new Join("Sites", "DownloadAccessSiteRelation", new String[]{"SITE_ID"}, new String[]{"SITE_ID"}, 2));
        DownloadAccessGroupSiteQuery.addJoin(new Join("DownloadAccessSiteRelation", "DownloadAccessConfigRel", new String[]{"DOWNLOAD_ACCESS_ID"}, new String[]{"DOWNLOAD_ACCESS_ID"}, 1));
        DownloadAccessGroupSiteQuery.addJoin(new Join("DownloadAccessConfigRel", "ConfigDataItem", new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, 2));
        DownloadAccessGroupSiteQuery.addJoin(new Join("ConfigDataItem", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        DownloadAccessGroupSiteQuery.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, 2));
        DownloadAccessGroupSiteQuery.addJoin(new Join("CfgDataToCollection", "RecentProfileToColln", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        DownloadAccessGroupSiteQuery.addSelectColumn(new Column("CfgDataToCollection", "COLLECTION_ID"));
        DownloadAccessGroupSiteQuery.addSelectColumn(new Column("RecentProfileToColln", "PROFILE_ID"));
        DownloadAccessGroupSiteQuery.setCriteria(new Criteria(new Column("DownloadAccessSiteRelation", "SITE_ID"), groupId, 0));

        DataSet ds = null;
        Connection conn = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(DownloadAccessGroupSiteQuery, conn);
            // As in regenerateWebIsolationProfiles, an exception on one row stops processing of
            // all later rows.
            while (ds.next()) {
                JSONObject downloadaccessDetails = new JSONObject();
                downloadaccessDetails.put("PROFILE_ID", ds.getValue("PROFILE_ID"));
                downloadaccessDetails.put("COLLECTION_ID", ds.getValue("COLLECTION_ID"));
                downloadaccessDetails.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
                // Each row gets a fresh handler and a single output step: the details built by
                // getDownloadAccessDetails are written by generateJSONForTheData.
                DownloadAccessHandler downh = new DownloadAccessHandler();
                downh.generateJSONForTheData(downh.getDownloadAccessDetails(downloadaccessDetails));
            }
        } catch (Exception ex) {
            // Logs only the message; the finally block below still closes the DataSet and the
            // connection.
            Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, ex.getMessage());
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (SQLException e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, e.getMessage());
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
                Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, e.getMessage());
            }
        }

    }
}
