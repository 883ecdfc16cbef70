/*
 * Background CSV task that works through the staged WebDomainImportInfo rows of the current
 * customer in batches of 25. For each row it finds or creates the web domain group and the domain,
 * and records the domain's ID under the group. After all batches it links each group to its
 * collected domains, and it writes the processed count, the failure count and a COMPLETED status
 * to customer parameters. The two cached lists and domainsToGroupList are shared state, and
 * addOrUpdateWebDomainGroupAndSites relies on performOperation loading the caches first.
 */
package com.me.bmp.server.webdomain;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.webclient.inv.webdomains.WebDomainsUtil;
import com.me.devicemanagement.framework.server.csv.CSVProcessor;
import com.me.devicemanagement.framework.server.csv.CSVTask;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.simple.JSONObject;

public class BulkWebDomainImportTask extends CSVTask {
    public Logger logger = Logger.getLogger("BMPProfileConfigLogger");
    /**
     * Loaded once per run and extended whenever a group or domain is created, so later rows in the
     * same run reuse its ID instead of creating it again.
     */
    JSONArray availableDomainGroups;
    JSONArray availableWebDomains;
    private final int range = 25;
    
    /**
     * One entry per group ID; the domain ID list can hold repeats when the same group and domain
     * pair appears on several rows.
     */
    class WebDomainGroupAndDomainInfo {
        Long webdomainGroupId;
        ArrayList<Long> webdomainIDs = new ArrayList<>();
    }
    ArrayList<WebDomainGroupAndDomainInfo> domainsToGroupList = new ArrayList<>();
    
    WebDomainsUtil domainUtil = new WebDomainsUtil();
    
    @Override
    protected void performOperation(JSONObject jsonObject) throws Exception {
        SelectQuery sQuery = new SelectQueryImpl(new Table("WebDomainImportInfo"));
        sQuery.addSelectColumn(Column.getColumn(null, "*"));  
        // Fetches only this customer's rows that have no error remark yet, lowest ID first, 25 at
        // a time.
        sQuery.setCriteria(new Criteria(Column.getColumn("WebDomainImportInfo", "ERROR_REMARKS"), null, 0).and(new Criteria(Column.getColumn("WebDomainImportInfo", "CUSTOMER_ID"), this.customerID, 0)));
        sQuery.setRange(new Range(0, this.range));
        sQuery.addSortColumn(new SortColumn(Column.getColumn("WebDomainImportInfo", "WEBDOMAINIMPORTINFO_ID"), true));
        DataObject dobj = BSPUtil.getPersistence().get(sQuery);
        int processed = 0;
        // Counting continues from any value already stored under this operation's processed label.
        String countStr = CustomerParamsHandler.getInstance().getParameterValue(CSVProcessor.getProcessedLabel(BulkWebDomainCSVProcessor.OPERATION_LABEL), this.customerID);
        if(countStr!=null) {
            processed = Integer.parseInt(countStr);
        }
        org.json.JSONObject json = new org.json.JSONObject();
        json.put("msg_header", new org.json.JSONObject().put("filters", new org.json.JSONObject()));
        // Both lookups use an empty filter, and the lists are then kept in memory for the whole
        // run.
        availableDomainGroups = domainUtil.getAvailableWebDomainGroups(json).getJSONArray("webdomain-groups");
        availableWebDomains = domainUtil.getAvailableWebDomains(json).getJSONArray("webdomains");
        // Process pending rows batch by batch; failed rows get an error remark and drop out of the query
        do{
            // Success deletes the row and failure gives it a remark, so either way it stops
            // matching, and the inner loop ends once the batch is used up.
            Row r = dobj.getRow("WebDomainImportInfo", new Criteria(Column.getColumn("WebDomainImportInfo", "ERROR_REMARKS"), null, 0));
            while(r != null) {
                processed++;
                try {
                    addOrUpdateWebDomainGroupAndSites(r);
                    dobj.deleteRow(r);
                } catch(Exception e) {
                    // The exception is swallowed; the remark marks the row as failed, and
                    // setFailureCount counts it later.
                    r.set("ERROR_REMARKS", "dc.mdm.enroll.UNABLE_TO_ADD_ENROLLMENT_REQUEST");
                    dobj.updateRow(r);
                }
                r = dobj.getRow("WebDomainImportInfo", new Criteria(Column.getColumn("WebDomainImportInfo", "ERROR_REMARKS"), null, 0));
            }
            // Deletions and remarks are committed per batch before re-querying, so 60 pending rows
            // are handled as 25, 25 and 10, and then an empty result ends the loop.
            BSPUtil.getPersistence().update(dobj);
            CustomerParamsHandler.getInstance().addOrUpdateParameter(CSVProcessor.getProcessedLabel(BulkWebDomainCSVProcessor.OPERATION_LABEL), String.valueOf(processed), this.customerID);
            dobj = BSPUtil.getPersistence().get(sQuery);
        } while(!dobj.isEmpty());
        // Group links are written only after every batch, with one call per group.
        addDomainsAndGroupsFromArray();
        setFailureCount(this.customerID);
    }
    
    /**
     * Counts the rows that still carry an error remark for the customer (criteria comparator 1 on
     * ERROR_REMARKS), stores that number as the failed count and sets the status to COMPLETED in a
     * single update.
     */
    private void setFailureCount(long customerID) throws Exception {
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("WebDomainImportInfo"));
            Column countColumn=Column.getColumn("WebDomainImportInfo", "WEBDOMAINIMPORTINFO_ID").count();
            sQuery.addSelectColumn(countColumn);
            sQuery.setCriteria(new Criteria(Column.getColumn("WebDomainImportInfo", "ERROR_REMARKS"), null, 1).and(new Criteria(Column.getColumn("WebDomainImportInfo", "CUSTOMER_ID"), customerID, 0)));
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sQuery, conn);
            // The aggregate query yields a single row, and its first column is the count.
            ds.next();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(CSVProcessor.getFailedLabel(BulkWebDomainCSVProcessor.OPERATION_LABEL),String.valueOf(ds.getValue(1)));
            jsonObj.put(CSVProcessor.getStatusLabel(BulkWebDomainCSVProcessor.OPERATION_LABEL),"COMPLETED");
            CustomerParamsHandler.getInstance().addOrUpdateParameters(jsonObj, customerID);
            long totalCount = 0L;
            String countStr = CustomerParamsHandler.getInstance().getParameterValue(CSVProcessor.getTotalLabel(BulkWebDomainCSVProcessor.OPERATION_LABEL), customerID);
            if(countStr != null) {
                totalCount = Long.parseLong(countStr);
            }
            long failureCount = (new Long(ds.getValue(1).toString())).longValue();
            long successCount = totalCount - failureCount;
            logger.info("Persisted failure count in Customer Params");
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            // The connection and data set are released even when the query or the update fails.
            CustomGroupUtil.getInstance().closeConnection(conn, ds);
        }
    }
    
    /**
     * Searches the caches for an exact, case-sensitive name match and creates the group or domain
     * when none is found. For example, rows (G1, a.com), (G1, b.com) and (G2, a.com) give G1 → [a,
     * b] and G2 → [a], with a.com created only once.
     */
    private void addOrUpdateWebDomainGroupAndSites(Row r) throws Exception {
        String domainGroupName = (String)r.get("WEB_DOMAIN_GROUP_NAME");
        String webDomainName = (String)r.get("WEB_DOMAIN_NAME");
        Long domainGroupID = 0L;
        Long webDomainID = 0L;
        boolean foundGroup = false;
        boolean foundDomain = false;
        for(int i=0;i<availableDomainGroups.length();i++) {
            if(availableDomainGroups.getJSONObject(i).getString("webdomain_group_name").equals(domainGroupName)) {
                foundGroup = true;
                domainGroupID = availableDomainGroups.getJSONObject(i).getLong("webdomain_group_id");
                break;
            }
        }
        if(!foundGroup) {
            org.json.JSONObject newDomainGroup = new org.json.JSONObject();
            newDomainGroup.put("msg_header", new org.json.JSONObject().put("resource_identifier", new org.json.JSONObject()));
            org.json.JSONObject domainGroupDetails = new org.json.JSONObject();
            domainGroupDetails.put("WEBDOMAIN_GROUP_NAME", domainGroupName);
            newDomainGroup.put("msg_body", domainGroupDetails);
            domainGroupID = domainUtil.addOrUpdateWebDomainGroup(newDomainGroup);
            org.json.JSONObject addToDomainGroup = new org.json.JSONObject();
            addToDomainGroup.put("webdomain_group_id", domainGroupID);
            addToDomainGroup.put("webdomain_group_name", domainGroupName);
            // Caching the new group keeps a later row with the same name from creating a
            // duplicate.
            availableDomainGroups.put(addToDomainGroup);
        }
        
        for(int i=0;i<availableWebDomains.length();i++) {
            if(availableWebDomains.getJSONObject(i).getString("webdomain_name").equals(webDomainName)) {
                foundDomain = true;
                webDomainID = availableWebDomains.getJSONObject(i).getLong("webdomain_id");
                break;
            }
        }
        if(!foundDomain) {
            webDomainID = domainUtil.addWebDomain(webDomainName);
            org.json.JSONObject addToDomain = new org.json.JSONObject();
            addToDomain.put("webdomain_id", webDomainID);
            addToDomain.put("webdomain_name", webDomainName);
            availableWebDomains.put(addToDomain);
        }
        Iterator iter = domainsToGroupList.iterator();
        boolean found = false;
        while (iter.hasNext()) {
            WebDomainGroupAndDomainInfo temp = (WebDomainGroupAndDomainInfo)iter.next();
            // Objects.equals compares the Long values; == would compare boxed references and can
            // miss matches for IDs such as 1000.
            if(Objects.equals(temp.webdomainGroupId, domainGroupID)) {
                found = true;
                temp.webdomainIDs.add(webDomainID);
                break;
            }
        }
        if(!found) {
            WebDomainGroupAndDomainInfo temp = new WebDomainGroupAndDomainInfo();
            temp.webdomainGroupId = domainGroupID;
            temp.webdomainIDs.add(webDomainID);
            domainsToGroupList.add(temp);
        }
    }
    
    /**
     * Sends each group's collected domain IDs in one addWebDomainsToGroup call, using the keys
     * WEBDOMAIN_IDS and webdomain-group_id.
     */
    private void addDomainsAndGroupsFromArray() throws JSONException {
        Iterator iter = domainsToGroupList.iterator();
        while (iter.hasNext()) {
            WebDomainGroupAndDomainInfo temp = (WebDomainGroupAndDomainInfo)iter.next();
            JSONArray webDomainIDArray = new JSONArray();
            org.json.JSONObject json = new org.json.JSONObject();
            Iterator iter2 = temp.webdomainIDs.iterator();
            while(iter2.hasNext()) {
                webDomainIDArray.put((Long)iter2.next());
            }
            json.put("WEBDOMAIN_IDS", webDomainIDArray);
            json.put("webdomain-group_id", temp.webdomainGroupId);
            domainUtil.addWebDomainsToGroup(json);
        }
    }

}
