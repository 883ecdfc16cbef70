/*
 * Manages web domains and web domain groups for the current customer by reading and writing the
 * WebDomains, WebDomainGroup and WebDomainGroupMapping tables, and keeps JSON files under the
 * customer's sites directory in step with them. New domain and group ids come from
 * BMPInvDataPopulator.addNewSites, which puts a site_id into the JSON it is given, so each new row
 * is built only after that call returns. When a group's members change, addWebDomainsToGroup
 * rewrites that group's file, then rewrites sites.json with every group's id and modified time,
 * then notifies group listeners; deleteGroup removes the group's file and rewrites sites.json.
 * Reads use either persistence DataObjects or RelationalAPI connections and DataSets that each
 * method opens and closes itself.
 */
package com.me.bmp.webclient.inv.webdomains;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.sites.GroupListenerHandler;
import com.me.bmp.server.util.BSPMetaDataUtil;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.paging.PagingUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDomainsUtil {

    /**
     * Shared logger. Most methods fetch it again through Logger.getLogger("BMPInventoryLogger"),
     * which returns this same instance; getAvailableWebDomainsCsv logs under the class name
     * instead.
     */
    private static Logger logger = Logger.getLogger("BMPInventoryLogger");
    /**
     * Request body keys. addOrUpdateWebDomainGroup checks both against a 250 character limit, and
     * DESCRIPTION is also the column name read in getAvailableWebDomainInGroups.
     */
    private static final String WEBDOMAIN_GROUP_NAME = "WEBDOMAIN_GROUP_NAME";
    private static final String DESCRIPTION = "DESCRIPTION";

    /**
     * The path is rebuilt on every call from the current customer's client data directory, so it
     * always follows whichever customer is current; for a data directory D it returns D, the
     * separator, then "sites".
     */
    public String getSiteDir() {
        return BSPMetaDataUtil.getInstance().getClientDataDir(CustomerInfoUtil.getInstance().getCustomerId()) + File.separator + "sites";
    }

    /**
     * The id under msg_header.resource_identifier chooses the branch: a present id updates that
     * group, and a missing id creates a new one. Returns the GROUP_ID of the row that was written.
     */
    public Long addOrUpdateWebDomainGroup(JSONObject message) throws Exception {
        // If the user lookup throws, userId stays null and the group is still written, with null
        // in the user columns.
        Long userId = null;
        try {
            userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "UserId not available in WebDomainsUtil", e);
        }
        Row webGroup = new Row("WebDomainGroup");
        JSONObject groupDetails = message.getJSONObject("msg_body");
        // String.valueOf means a non-string value is measured by its text form. A 251 character
        // name is rejected with COM0002 and a 250 character name passes. The name is checked
        // first, so when both values are too long only the name error is raised.
        if (groupDetails.has(WEBDOMAIN_GROUP_NAME) && String.valueOf(groupDetails.opt(WEBDOMAIN_GROUP_NAME)).length() > 250) {
            throw new APIHTTPException("COM0002",new Object[]{"Group Name"});
        }
        else if(groupDetails.has(DESCRIPTION) && String.valueOf(groupDetails.opt(DESCRIPTION)).length() > 250){
            throw new APIHTTPException("COM0002",new Object[]{"Group Description"});
        }
        // Missing msg_header or resource_identifier throws JSONException, but a missing id
        // defaults to -1, which selects the create branch below.
        Long groupId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("webdomain-group_id",-1l);
        // The query is built on both branches but runs only on the update branch.
        SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        sq.setCriteria(new Criteria(new Column("WebDomainGroup", "GROUP_ID"), groupId, 0));
        sq.addSelectColumn(Column.getColumn("WebDomainGroup", "*"));
        if (groupId != -1l) {
            // Loading the stored row and changing it in place keeps the columns not set here, such
            // as CREATED_BY, CREATED_TIME and CUSTOMER_ID.
            DataObject groupDo = BSPUtil.getPersistence().get(sq);
            webGroup = groupDo.getFirstRow("WebDomainGroup");
            // getString makes the name mandatory on update as well. DESCRIPTION is read with opt,
            // so a missing description passes null instead of throwing.
            webGroup.set("GROUP_NAME", groupDetails.getString("WEBDOMAIN_GROUP_NAME"));
            webGroup.set("DESCRIPTION", groupDetails.opt("DESCRIPTION"));
            webGroup.set("GROUP_ID", groupId);
            webGroup.set("LAST_MODIFIED_BY", userId);
            webGroup.set("MODIFIED_TIME", System.currentTimeMillis());
            groupDo.updateRow(webGroup);
            BSPUtil.getPersistence().update(groupDo);
        } else {
            DataObject groupDo = BSPUtil.getPersistence().constructDataObject();
            // site_type tells addNewSites what kind of site to allocate; addWebDomain passes 1 for
            // single domains, and this branch passes 2 for groups.
            groupDetails.put("site_type", 2);
			// The name check runs only on the create branch and before addNewSites, so a duplicate
			// name is rejected with COM0010 before any site id is allocated.
			if(!isGroupNameAvailable(groupDetails.getString(WEBDOMAIN_GROUP_NAME))){
				throw new APIHTTPException("COM0010",new Object[]{groupDetails.getString(WEBDOMAIN_GROUP_NAME)});
			}
            // addNewSites writes site_id into groupDetails, and the next line uses that value as
            // the new GROUP_ID, so this call must come before the row is filled.
            new BMPInvDataPopulator().addNewSites(groupDetails);
            webGroup.set("GROUP_ID", groupDetails.get("site_id"));
            webGroup.set("GROUP_NAME", groupDetails.getString("WEBDOMAIN_GROUP_NAME"));
            webGroup.set("DESCRIPTION", groupDetails.opt("DESCRIPTION"));
            webGroup.set("CREATED_BY", userId);
            webGroup.set("LAST_MODIFIED_BY", userId);
            webGroup.set("CREATED_TIME", System.currentTimeMillis());
            webGroup.set("MODIFIED_TIME", System.currentTimeMillis());
            webGroup.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
            groupDo.addRow(webGroup);
            BSPUtil.getPersistence().add(groupDo);
        }
        // On update this is the id that was passed in; on create it is the site_id that
        // addNewSites allocated.
        groupId = (Long) webGroup.get("GROUP_ID");
        return groupId;
    }

    /**
     * Returns an empty object when the group does not exist or any error occurs, because the
     * exception is logged and not rethrown.
     */
    public JSONObject getGroupDetails(Long groupId) {
        // Only GROUP_ID and GROUP_NAME from the first matching row are copied into the result.
        SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        sq.addSelectColumn(new Column("WebDomainGroup", "*"));
        sq.setCriteria(new Criteria(new Column("WebDomainGroup", "GROUP_ID"), groupId, 0));
        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        JSONObject webdomaingroupdetails = new JSONObject();
        DataSet ds = null;
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            if (ds.next()) {
                webdomaingroupdetails.put("webdomain_group_id", (Long) ds.getValue("GROUP_ID"));
                webdomaingroupdetails.put("webdomain_group_name", (String) ds.getValue("GROUP_NAME"));
            }
        } catch (Exception e) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
        }
        return webdomaingroupdetails;
    }

    /**
     * Replaces the group's member list, then refreshes the site files and listeners. Returns the
     * group id when the membership step succeeds, and -1 when it throws; for example, a
     * non-numeric id in the array makes parseLong throw, so the result is -1. A missing
     * webdomain-group_id throws JSONException before the try block.
     */
    public Long addWebDomainsToGroup(JSONObject json) throws JSONException {
        Long groupId = json.getLong("webdomain-group_id");
        Long result = -1l;
        try {
            DeleteQuery dq = new DeleteQueryImpl("WebDomainGroupMapping");
            dq.setCriteria(new Criteria(new Column("WebDomainGroupMapping", "GROUP_ID"), groupId, 0));
            DataObject dO = BSPUtil.getPersistence().constructDataObject();
            // When WEBDOMAIN_IDS is absent, the mappings are left as they are, but the files and
            // listeners are still refreshed. An empty array deletes every mapping and adds none.
            if (json.has("WEBDOMAIN_IDS")) {
                // Existing mappings are deleted before the new rows are added, so the array
                // becomes the complete member list rather than an addition to it.
                BSPUtil.getPersistence().delete(dq);
                JSONArray webids = json.getJSONArray("WEBDOMAIN_IDS");
                for (int i = 0; i < webids.length(); i++) {
                    Row groupMap = new Row("WebDomainGroupMapping");
                    groupMap.set("GROUP_ID", groupId);
                    // Concatenating with "" accepts ids sent either as numbers or as numeric
                    // strings; both 12 and "12" become 12L.
                    groupMap.set("WEB_DOMAIN_ID", Long.parseLong("" + webids.get(i)));
                    dO.addRow(groupMap);
                }
                BSPUtil.getPersistence().add(dO);
            }

            // result is set before the file writes, so a failure while writing files or notifying
            // listeners is only logged, and the group id is still returned.
            result = groupId;
            JSONObject request = new JSONObject();
            request.put("group_id",groupId);
            // The order is the group's own file first, then sites.json, and only then the
            // listeners, which receive the same {"group_id": id} object.
            addOrUpdateSitesXML(request);
            addOrUpdateSitesMetaData();
            GroupListenerHandler.getInstance().invokeGroupUpdate(request);
        } catch (Exception ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Writes the WebDomains rows joined to the group through WebDomainGroupMapping into the file
     * <groupId>.json under getSiteDir(); group 42, for example, goes to sites/42.json. The file is
     * written in JSON despite the method name.
     */
    public void addOrUpdateSitesXML(JSONObject jsonObject) throws Exception {
        Long groupId = jsonObject.getLong("group_id");
        SelectQuery domainsInGroup = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        domainsInGroup.addJoin(new Join("WebDomainGroup", "WebDomainGroupMapping", new String[]{"GROUP_ID"}, new String[]{"GROUP_ID"}, 2));
        domainsInGroup.addJoin(new Join("WebDomainGroupMapping", "WebDomains", new String[]{"WEB_DOMAIN_ID"}, new String[]{"WEB_DOMAIN_ID"}, 2));
        domainsInGroup.setCriteria(new Criteria(new Column("WebDomainGroup", "GROUP_ID"), groupId, 0));
        domainsInGroup.addSelectColumn(new Column("WebDomains", "*"));
        DataObject domainsDO = DataAccess.get(domainsInGroup);
        String fileName = groupId + ".json";
        File dirFile = new File(getSiteDir());
        // mkdir creates only the final sites directory and its return value is ignored, so a
        // missing parent directory makes createNewFile throw IOException below.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String siteXmlFilename = getSiteDir() + File.separator + fileName;
        File file = new File(siteXmlFilename);
        if (!file.exists()) {
            file.createNewFile();
        }
        Do2JsonConverter.transform(domainsDO, siteXmlFilename);
    }

    /**
     * Writes GROUP_ID and MODIFIED_TIME of the WebDomainGroup rows, queried with no criteria, into
     * sites.json in the same directory. Callers run it after any change to groups so the summary
     * matches the per-group files.
     */
    public void addOrUpdateSitesMetaData() throws Exception {
        SelectQuery domainGroup = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        domainGroup.addSelectColumn(new Column("WebDomainGroup","GROUP_ID"));
        domainGroup.addSelectColumn(new Column("WebDomainGroup","MODIFIED_TIME"));
        DataObject domainsDO = DataAccess.get(domainGroup);
        String fileName = "sites.json";
        File dirFile = new File(getSiteDir());
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String siteXmlFilename = getSiteDir() + File.separator + fileName;
        File file = new File(siteXmlFilename);
        if (!file.exists()) {
            file.createNewFile();
        }
        Do2JsonConverter.transform(domainsDO, siteXmlFilename);
    }

    /**
     * Finds a domain by name for the current customer, or creates it. An existing domain returns
     * its stored id without allocating a new site. Only DataAccessException is turned into
     * COM0014; a JSONException passes up to the caller.
     */
    public Long addWebDomain(String webdomain) throws JSONException {
        try {
            DataObject webDomainDo = DataAccess.get("WebDomains", new Criteria(new Column("WebDomains", "WEB_DOMAIN_NAME"), webdomain, 0).and(new Criteria(new Column("WebDomains", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), 0)));
            // getRow returns null when the lookup found nothing, and that is what selects the
            // create path.
            Row webDomain = webDomainDo.getRow("WebDomains");
            if (webDomain == null) {
                webDomain = new Row("WebDomains");
                webDomain.set("WEB_DOMAIN_NAME", webdomain);
                webDomain.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
                JSONObject json = new JSONObject();
                json.put("site_type", 1);
                // addNewSites fills site_id into json, and that value becomes WEB_DOMAIN_ID. The
                // new row is added to the same DataObject the lookup returned.
                new BMPInvDataPopulator().addNewSites(json);
                webDomain.set("WEB_DOMAIN_ID", json.get("site_id"));

                webDomainDo.addRow(webDomain);
                BSPUtil.getPersistence().add(webDomainDo);
            }
            return (Long) webDomain.get("WEB_DOMAIN_ID");
        } catch (DataAccessException ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
            throw new APIHTTPException("COM0014", new Object[]{});
        }
    }

    /**
     * Looks up domains by name and returns their id and name pairs. An empty set adds no criteria,
     * so every WebDomains row is returned. Errors are logged, and the rows read up to that point
     * are returned.
     */
    public JSONArray getAvailableWebDomainsCsv(HashSet<String> webdomainlist) {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomains"));
        sq.addSelectColumn(new Column("WebDomains", "WEB_DOMAIN_ID"));
        sq.addSelectColumn(new Column("WebDomains", "WEB_DOMAIN_NAME"));
        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        if(!webdomainlist.isEmpty()){
        // The criteria is built from the set's values as an array, so the order of names in the
        // set does not matter.
        sq.setCriteria(new Criteria(Column.getColumn("WebDomains", "WEB_DOMAIN_NAME"), webdomainlist.toArray(), 8));
        }
        DataSet ds = null;
        JSONArray webDomainArray = new JSONArray();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                JSONObject webdomaindet = new JSONObject();
                webdomaindet.put("webdomain_id", (Long) ds.getValue("WEB_DOMAIN_ID"));
                webdomaindet.put("webdomain_name", (String) ds.getValue("WEB_DOMAIN_NAME"));
                webDomainArray.put(webdomaindet);
            }

        } catch (Exception ex) {
            Logger.getLogger(WebDomainsUtil.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger(WebDomainsUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger(WebDomainsUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return webDomainArray;
    }

    /**
     * Returns one page of domains, with an optional name search, plus paging data. msg_header and
     * filters must both be present: optJSONObject returns null otherwise, and the next call throws
     * NullPointerException before the try block.
     */
    public JSONObject getAvailableWebDomains(JSONObject message) throws JSONException {
        JSONObject jsonObject = message.optJSONObject("msg_header").optJSONObject("filters");
        PagingUtil pagingUtil = APIUtil.getNewInstance().getPagingParams(message);
        JSONObject response = new JSONObject();
        String criteria = "";
        // The cast requires search to be a JSON string; an empty search adds no criteria.
        if (jsonObject.has("search")) {
            criteria = (String) jsonObject.get("search");
        }
        SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomains"));
        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        if(!criteria.isEmpty()){
        sq.setCriteria(new Criteria(Column.getColumn("WebDomains", "WEB_DOMAIN_NAME"), criteria, 12, false));
        }
        DataSet ds = null;
        JSONArray webDomainArray = new JSONArray();
        JSONObject pagingJSON = new JSONObject();
        try {
            // The same query is first used with a distinct count column to get the total, then
            // that column is swapped for the real columns. Range and sort are set only afterwards,
            // so the total counts every match and not just one page.
            sq.addSelectColumn(Column.getColumn("WebDomains", "WEB_DOMAIN_ID").distinct().count());
            int count = DBUtil.getRecordCount(sq);
            // A total of zero leaves paging out of the response, as does a null result from
            // getPagingJSON.
            if (count != 0) {
                pagingJSON = pagingUtil.getPagingJSON(count);
                if (pagingJSON != null) {
                    response.put("paging", pagingJSON);
                }
            }
            sq.removeSelectColumn(Column.getColumn("WebDomains", "WEB_DOMAIN_ID").distinct().count());
            sq.addSelectColumn(Column.getColumn("WebDomains", "WEB_DOMAIN_ID"));
            sq.addSelectColumn(Column.getColumn("WebDomains", "WEB_DOMAIN_NAME"));
            // The start index and limit come from the paging parameters in the message, and rows
            // are sorted by WEB_DOMAIN_NAME so that pages follow one another in a stable order.
            sq.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
            sq.addSortColumn(new SortColumn("WebDomains", "WEB_DOMAIN_NAME", true));
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                JSONObject webdomaindet = new JSONObject();
                webdomaindet.put("webdomain_id", (Long) ds.getValue("WEB_DOMAIN_ID"));
                webdomaindet.put("webdomain_name", (String) ds.getValue("WEB_DOMAIN_NAME"));
                webDomainArray.put(webdomaindet);
            }
            response.put("webdomains", webDomainArray);
            // On success the method returns the whole response. If anything throws inside the try
            // block, it returns pagingJSON as it stood at that point: an empty object, or the
            // paging object alone if counting had succeeded.
            pagingJSON = response;
        } catch (Exception ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
        }

        return pagingJSON;
    }

    /**
     * Returns the group's details and its member domains, both read over one connection. An
     * unknown group returns an empty object. Any exception is logged and its message is stored
     * under "error".
     */
    public JSONObject getAvailableWebDomainInGroups(Long groupId) throws JSONException {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomainGroupMapping"));
        sq.addJoin(new Join("WebDomainGroupMapping", "WebDomains", new String[]{"WEB_DOMAIN_ID"}, new String[]{"WEB_DOMAIN_ID"}, 2));
        sq.addSelectColumn(new Column("WebDomains", "*"));
        sq.setCriteria(new Criteria(new Column("WebDomainGroupMapping", "GROUP_ID"), groupId, 0));
        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        SelectQuery groupDetails = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        groupDetails.setCriteria(new Criteria(new Column("WebDomainGroup", "GROUP_ID"), groupId, 0));
        groupDetails.addSelectColumn(new Column("WebDomainGroup", "*"));
        JSONObject temp = new JSONObject();
        DataSet ds = null;
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(groupDetails, conn);
            if (ds.next()) {
                temp.put("webdomain_group_id", groupId);
                temp.put("webdomain_group_name", ds.getValue("GROUP_NAME"));
                temp.put("description", ds.getValue(DESCRIPTION));
                // CREATED_BY and LAST_MODIFIED_BY hold user ids; TwoFactorAction.getUserName turns
                // them into names for the response.
                temp.put("created_by", TwoFactorAction.getUserName((Long) ds.getValue("CREATED_BY")));
                temp.put("created_time", ds.getValue("CREATED_TIME"));
                temp.put("last_modified_by", TwoFactorAction.getUserName((Long) ds.getValue("LAST_MODIFIED_BY")));
                temp.put("last_modified_time", ds.getValue("MODIFIED_TIME"));
                // The first DataSet is closed before the variable is reused, so the details result
                // is not left open when the member query runs.
                ds.close();

                // domains are listed only when the group exists
                ds = rapi.executeQuery(sq, conn);
                JSONArray webDomainArray = new JSONArray();
                while (ds.next()) {
                    JSONObject webdomaindet = new JSONObject();
                    webdomaindet.put("webdomain_id", (Long) ds.getValue("WEB_DOMAIN_ID"));
                    webdomaindet.put("webdomain_name", (String) ds.getValue("WEB_DOMAIN_NAME"));
                    webDomainArray.put(webdomaindet);
                }
                temp.put("available_webdomains", webDomainArray);
            }
        } catch (Exception ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
            temp.put("error", ex.getMessage());
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
        }
        return temp;
    }

    /**
     * Returns one page of groups using the same count-then-page steps as getAvailableWebDomains,
     * under the key "webdomain-groups". msg_header and filters must both be present.
     */
    public JSONObject getAvailableWebDomainGroups(JSONObject message) throws JSONException {
        JSONObject jsonObject = message.optJSONObject("msg_header").optJSONObject("filters");
        PagingUtil pagingUtil = APIUtil.getNewInstance().getPagingParams(message);
        JSONObject response = new JSONObject();
        String criteria = "";
        if (jsonObject.has("search")) {
            criteria = (String) jsonObject.get("search");
        }
        SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomainGroup"));
        // The base criteria compares GROUP_NAME with "RouterGroup", and any search term is ANDed
        // onto it, so the total and the page are filtered the same way.
        Criteria cr = new Criteria(Column.getColumn("WebDomainGroup", "GROUP_NAME"), "RouterGroup", 13);
        if (!criteria.isEmpty()) {
            cr = cr.and(new Criteria(Column.getColumn("WebDomainGroup", "GROUP_NAME"), criteria, 12, false));
        }
        sq.setCriteria(cr);
        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JSONArray groupArray = new JSONArray();
        JSONObject pagingJSON = new JSONObject();
        try {
            sq.addSelectColumn(Column.getColumn("WebDomainGroup", "GROUP_ID").distinct().count());
            int count = DBUtil.getRecordCount(sq);
            if (count != 0) {
                pagingJSON = pagingUtil.getPagingJSON(count);
                if (pagingJSON != null) {
                    response.put("paging", pagingJSON);
                }
            }
            sq.removeSelectColumn(Column.getColumn("WebDomainGroup", "GROUP_ID").distinct().count());
            sq.addSelectColumn(Column.getColumn("WebDomainGroup", "GROUP_ID"));
            sq.addSelectColumn(Column.getColumn("WebDomainGroup", "GROUP_NAME"));
            sq.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
            sq.addSortColumn(new SortColumn("WebDomainGroup", "GROUP_NAME", true));
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                JSONObject temp = new JSONObject();
                temp.put("webdomain_group_id", (Long) ds.getValue("GROUP_ID"));
                temp.put("webdomain_group_name", (String) ds.getValue("GROUP_NAME"));
                groupArray.put(temp);
            }
            response.put("webdomain-groups", groupArray);
            pagingJSON = response;
        } catch (Exception ex) {
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
        }
        return pagingJSON;
    }

    /**
     * A failed database delete is rethrown to the caller. Once the row is gone, failures while
     * removing the group's file or rewriting sites.json are only logged.
     */
    public void deleteGroup(Long groupId) throws DataAccessException {
        DeleteQuery dq = new DeleteQueryImpl("WebDomainGroup");
        Criteria cr = new Criteria(Column.getColumn("WebDomainGroup", "GROUP_ID"), groupId, 0);
        dq.setCriteria(cr);
        try {
            BSPUtil.getPersistence().delete(dq);
        } catch (DataAccessException ex) {
            throw ex;
        }
        try {
            ApiFactory.getFileAccessAPI().deleteFile(getSiteDir() + File.separator + groupId + ".json");
            // sites.json is rewritten after the row is deleted, so the summary no longer lists the
            // group.
            addOrUpdateSitesMetaData();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        }
    }

    /**
     * Deletes only the WebDomains row. No site file is rewritten here; group files are regenerated
     * only when addOrUpdateSitesXML runs for that group.
     */
    public void deleteWebdomain(Long webId) throws DataAccessException {
        DeleteQuery dq = new DeleteQueryImpl("WebDomains");
        Criteria cr = new Criteria(Column.getColumn("WebDomains", "WEB_DOMAIN_ID"), webId, 0);
        dq.setCriteria(cr);
        try {
            BSPUtil.getPersistence().delete(dq);
        } catch (DataAccessException ex) {
            throw ex;
        }
    }

    /**
     * Returns the id and name of one domain, or an empty object when no row matches. SQL, query
     * construction and JSON exceptions are stored under "error"; any other exception reaches the
     * caller.
     */
    public JSONObject getWebDomain(Long webId) throws JSONException {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("WebDomains"));
        sq.addSelectColumn(new Column("WebDomains", "*"));
        sq.setCriteria(new Criteria(new Column("WebDomains", "WEB_DOMAIN_ID"), webId, 0));

        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JSONObject webdomaindet = new JSONObject();
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            if (ds.next()) {
                webdomaindet.put("webdomain_id", (Long) ds.getValue("WEB_DOMAIN_ID"));
                webdomaindet.put("webdomain_name", (String) ds.getValue("WEB_DOMAIN_NAME"));
            }
            ds.close();
        } catch (SQLException | QueryConstructionException | JSONException ex) {
            webdomaindet.put("error", ex.getMessage());
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception ex) {
                    Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, null, ex);
                }
            }
        }
        return webdomaindet;
    }

    /**
     * Returns the distinct Resource NAME values whose RESOURCE_TYPE matches 5, as a flat JSON
     * array of names.
     */
    public JSONArray getManagedWebdomains() throws JSONException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        SelectQuery sq = null;
        Criteria managedDomainsCriteria = new Criteria(new Column("Resource", "RESOURCE_TYPE"), 5, 0);
        sq = new SelectQueryImpl(Table.getTable("Resource"));
        Column column = new Column("Resource", "NAME");
        column.distinct();
        sq.setCriteria(managedDomainsCriteria);
        sq.addSelectColumn(column);
        JSONArray manageddomains = new JSONArray();
        Connection conn = null;
        DataSet ds = null;
        try {
            RelationalAPI rapi = RelationalAPI.getInstance();
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            while (ds.next()) {
                manageddomains.put(ds.getValue("NAME"));
            }
            ds.close();
        } catch (Exception ex) {
            // On failure the error is logged and the names read so far are returned.
            Logger.getLogger("BMPInventoryLogger").log(Level.SEVERE, "error in getting webdomains", ex);
        } finally {
            // Close failures are ignored silently here; elsewhere in this class they are logged.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception e) {
            }
        }
        return manageddomains;
    }
	
	/**
	 * True when no GROUP_ID is found for the given name, which lets addOrUpdateWebDomainGroup
	 * reject duplicate names on create.
	 */
	public boolean isGroupNameAvailable(String name) throws Exception {
		Object row = DBUtil.getValueFromDB("WebDomainGroup", "GROUP_NAME", name, "GROUP_ID");
		if(row==null) {
			return true;
		}
		return false;
	}
}
