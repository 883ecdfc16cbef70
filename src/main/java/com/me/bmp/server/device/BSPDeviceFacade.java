/*
 * Answers device-inventory requests by building database queries over managed-computer and
 * browser-inventory tables and returning the results as JSON. Summary requests go through
 * getDevicesSummaryDetails to five bucketed counts. Each count comes from getAgentCount, with a
 * time filter parsed by getTimeInBetweenParams. getDevices builds the same filter set, counts the
 * matches for paging, then fetches one page of rows. getDeviceSummary and
 * getDeviceBrowserSummaryTemporary run several per-device queries in sequence, and each connection
 * is released through closeConnection before the next one opens. Failures inside the query methods
 * surface as SyMException with code 500, carrying the original message.
 */
package com.me.bmp.server.device;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.util.defaultvalues.BMPDefaults;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.paging.PagingUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the logger, so calls do not affect each other; every query method opens
 * and closes its own connections.
 */
public class BSPDeviceFacade {

    /**
     * Used only by closeConnection, to report failures while releasing database resources.
     */
    Logger logger = Logger.getLogger("BMPInventoryLogger");
    
    /**
     * Dispatches on the required "param" key, compared without regard to case. "contacts" yields
     * the last-contact buckets and "scans" the last-scan buckets; any other value returns null
     * rather than an error. A missing "param" key makes getString throw JSONException.
     */
    public JSONArray getDevicesSummaryDetails(JSONObject message) throws JSONException, SyMException {

        String param = message.getString("param");
        if(param.equalsIgnoreCase("contacts")){
            return getAgentContactSummary(message);
        }else if(param.equalsIgnoreCase("scans")){
            return getAgentScanSummary(message);
        }
        return null;
    }
    
    /**
     * Builds five buckets, each a JSON object holding a label and the count string from
     * getAgentCount. One params map is reused: each step overwrites agent_contact_time, so only
     * the current bucket's range reaches the query, while negate stays true throughout. No
     * uninstall key is set, so getAgentCount applies its managed-device criteria and the strict
     * ManagedResourceBsp join.
     */
    public JSONArray getAgentContactSummary(JSONObject message) throws SyMException, JSONException {
    	JSONArray response = new JSONArray();
		JSONObject json = new JSONObject();
		HashMap params = new HashMap();
        // negate only changes the comparator that getTimeInBetweenParams picks for single-bound
        // values such as "d@30"; values with two numbers get the same comparator either way.
        params.put("negate", true);
    	
    	// The text after "@" is a day span. "d@3-4" parses to first 3 and second 4 - 3 = 1, so
    	// getAgentCount builds a two-value criterion on LAST_ACCESS_TIME from toDate and fromDate.
    	params.put("agent_contact_time", "d@3-4");
    	json.put("device_contacted_in", "3_days");
    	json.put("contacted_count", getAgentCount(params));
    	response.put(json);
    	
    	json = new JSONObject();
    	params.put("agent_contact_time", "d@4-7");
    	json.put("device_contacted_in", "4_7_days");
    	json.put("contacted_count", getAgentCount(params));
    	response.put(json);
    	
    	json = new JSONObject();
    	params.put("agent_contact_time", "d@8-15");
    	json.put("device_contacted_in", "8_15_days");
    	json.put("contacted_count", getAgentCount(params));
    	response.put(json);
    	
    	json = new JSONObject();
    	params.put("agent_contact_time", "d@16-30");
    	json.put("device_contacted_in", "16_30_days");
    	json.put("contacted_count", getAgentCount(params));
    	response.put(json);
    	
    	json = new JSONObject();
    	// A single number with no dash leaves second at 0, so getAgentCount compares
    	// LAST_ACCESS_TIME against toDate alone instead of a pair.
    	params.put("agent_contact_time", "d@30");
    	json.put("device_contacted_in", "30_days");
    	json.put("contacted_count", getAgentCount(params));
    	response.put(json);
		
		return response;
    }

    /**
     * Mirrors getAgentContactSummary but writes agent_scan_time, so each count joins
     * BSPInvClientScanStatus and filters on LAST_SUCCESSFUL_SCAN. The contact key is never set in
     * this map, which keeps the two kinds of filter from mixing.
     */
    public JSONArray getAgentScanSummary(JSONObject message) throws SyMException, JSONException {
    	JSONArray response = new JSONArray();
		JSONObject json = new JSONObject();
		HashMap params = new HashMap();
        params.put("negate", true);
    	
    	params.put("agent_scan_time", "d@3-4");
    	json.put("device_scanned_in", "3_days");
    	json.put("scanned_count", getAgentCount(params));
    	response.put(json);
    	
    	json = new JSONObject();
    	params.put("agent_scan_time", "d@4-7");
    	json.put("device_scanned_in", "4_7_days");
    	json.put("scanned_count", getAgentCount(params));
    	response.put(json);
    	
    	json = new JSONObject();
    	params.put("agent_scan_time", "d@8-15");
    	json.put("device_scanned_in", "8_15_days");
    	json.put("scanned_count", getAgentCount(params));
    	response.put(json);
    	
    	json = new JSONObject();
    	// "d@16-30" gives first 16 and second 30 - 16 = 14, the width of the bucket in days.
    	params.put("agent_scan_time", "d@16-30");
    	json.put("device_scanned_in", "16_30_days");
    	json.put("scanned_count", getAgentCount(params));
    	response.put(json);
    	
    	json = new JSONObject();
    	params.put("agent_scan_time", "d@30");
    	json.put("device_scanned_in", "30_days");
    	json.put("scanned_count", getAgentCount(params));
    	response.put(json);
		
		return response;
    }
    
    /**
     * Counts distinct Resource ids that match optional filters taken from the map: search (on
     * Resource NAME), uninstall (absent, "false" or "true"), agent_contact_time and
     * agent_scan_time (both "prefix@from[-to]" strings), and a Boolean negate. Each filter that is
     * present is ANDed onto the running criteria, so the filters narrow the result together. The
     * count comes back as a string and stays "0" if the query yields no row. Any exception,
     * including a malformed time string or a non-String value in the map, is rethrown as
     * SyMException 500 after the connection is released.
     */
    public String getAgentCount(HashMap params) throws SyMException {
    	String result = "0";
    	Connection conn = null;
        DataSet ds = null;
        try {
            String search = (String)params.get("search");
            String uninstalled = (String)params.get("uninstall");
            String contactTime = (String)params.get("agent_contact_time");
            String scanTime = (String)params.get("agent_scan_time");
            // A missing negate key means false; a non-Boolean value fails the cast and ends up as
            // the SyMException below.
            boolean negate = params.get("negate") == null ? false : (boolean)params.get("negate");
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));

            // Two versions of the same ManagedResourceBsp join that differ only in join type. At
            // most one is added below, depending on uninstall; neither is added when uninstall
            // holds any value other than "true" or "false".
            Join device_details_strict = new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 2);
            Join device_details = new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1);
            Join resource_join = new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2);
            Join computer_join = new Join("ManagedComputer","Computer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2);
            Join managedComputerInstalledTypeJoin = new Join("ManagedComputer", "ManagedComputerToInstallSource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1);
            // These three joins are added for every variant; Resource supplies both the counted id
            // and the NAME column the search filter matches.
            query.addJoin(resource_join);
            query.addJoin(computer_join);
            query.addJoin(managedComputerInstalledTypeJoin);

            Criteria searchCriteria = null;

            // An absent or "false" value selects managed devices only. "true" selects unmanaged
            // devices, plus managed ones that meet an INSTALLATION_STATUS condition against 22.
            if (uninstalled == null || uninstalled.equalsIgnoreCase("false")) {
                searchCriteria = BMPCriteria.getManagedCriteria();
                query.addJoin(device_details_strict);
            } else if (uninstalled.equalsIgnoreCase("true")) {
                searchCriteria = BMPCriteria.getUnManagedCriteria().or(BMPCriteria.getManagedCriteria().and(new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), 22, 1)));
                query.addJoin(device_details);
            }

            // The name filter is ANDed with whatever the uninstall branch produced, or stands
            // alone when that branch set nothing.
            if (search != null) {
                if (searchCriteria == null) {
                    searchCriteria = new Criteria(Column.getColumn("Resource", "NAME"), search, 12, false);

                } else {
                    searchCriteria = searchCriteria.and(new Criteria(Column.getColumn("Resource", "NAME"), search, 12, false));
                }
            }
            Criteria contactCriteria = null;
            // The parsed result carries second, interval (a map with toDate and fromDate) and
            // comparator. A nonzero second builds a two-value criterion from toDate then fromDate;
            // otherwise only toDate is compared.
            if (contactTime != null) {
            	JSONObject tmp = new JSONObject();
            	tmp.put("time", contactTime);
            	tmp.put("negate", negate);
                tmp = getTimeInBetweenParams(tmp);
                if (tmp.getInt("second") != 0) {
                    contactCriteria = new Criteria(new Column("ManagedResourceBsp", "LAST_ACCESS_TIME"), new Long[]{(Long) tmp.getJSONObject("interval").get("toDate"), (Long) tmp.getJSONObject("interval").get("fromDate")}, tmp.getInt("comparator"));
                } else {
                    contactCriteria = new Criteria(new Column("ManagedResourceBsp", "LAST_ACCESS_TIME"), (Long) tmp.getJSONObject("interval").get("toDate"), tmp.getInt("comparator"));
                }
                if (searchCriteria != null) {
                    searchCriteria = searchCriteria.and(contactCriteria);
                } else {
                    searchCriteria = contactCriteria;
                }
            }
            // The scan status join is added only when a scan filter is present, so counts without
            // one never involve that table.
            if (scanTime != null) {
                JSONObject tmp = new JSONObject();
            	tmp.put("time", scanTime);
            	tmp.put("negate", negate);
                tmp = getTimeInBetweenParams(tmp);
                query.addJoin(new Join("ManagedComputer", "BSPInvClientScanStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));   
                // The scan filter starts with a condition on LAST_SUCCESSFUL_SCAN against -1. It
                // then ANDs the date comparison, built the same way as the contact filter.
                Criteria scanCriteria = new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), -1L, 1);
                if (tmp.getInt("second") != 0) {
                    scanCriteria = scanCriteria.and(new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), new Long[]{(Long) tmp.getJSONObject("interval").get("toDate"), (Long) tmp.getJSONObject("interval").get("fromDate")}, tmp.getInt("comparator")));
                } else {
                    scanCriteria = scanCriteria.and(new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), (Long) tmp.getJSONObject("interval").get("toDate"), tmp.getInt("comparator")));
                }
                if (searchCriteria != null) {
                    searchCriteria = searchCriteria.and(scanCriteria);
                } else {
                    searchCriteria = scanCriteria;
                }

            }
            // With no filter at all, for example an unrecognised uninstall value and no other
            // keys, the query counts the distinct ids of every joined row.
            if (searchCriteria != null) {
                query.setCriteria(searchCriteria);
            }
            // DISTINCT on the id stops joins that return several rows per device from counting
            // that device more than once. The alias is how the value is read back below.
            Column col = Column.getColumn("Resource", "RESOURCE_ID").distinct().count();
            col.setColumnAlias("RESOURCE_COUNT");
            query.addSelectColumn(col);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            if (ds.next()) {
                result = ds.getValue("RESOURCE_COUNT").toString();
            }
            return result;
        } catch (Exception e) {
            // Every failure, checked or unchecked, is reported as code 500; the finally block
            // still releases the connection and dataset.
            throw new SyMException(500, e.getMessage(), null);
        } finally {
            closeConnection(conn, ds);
        }
    }
    
    /**
     * Returns one page of devices plus paging metadata. The paging values are wrapped in a
     * msg_header structure because PagingUtil is obtained from a request-shaped JSON object; its
     * start index and limit later become the query Range. The filters match getAgentCount, with an
     * extra uninstall value, "installed_in_dc". The same query object is first used for a count
     * and then reshaped for the row fetch, so the order of the steps below matters.
     */
    public Object getDevices(HashMap params) throws SyMException, JSONException
	{
    	
        JSONObject request = new JSONObject();
        JSONObject response = new JSONObject();
        JSONObject filterjson = new JSONObject();
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so paging keys missing from the map are simply
        // absent from the filters object passed to PagingUtil.
        json.put("skip-token", params.get("skip-token"));
        json.put("limit", params.get("limit"));
        json.put("offset", params.get("offset"));
        filterjson.put("filters", json);
        filterjson.put("request_url", params.get("request_url"));
        request.put("msg_header", filterjson);
        PagingUtil pagingUtil = APIUtil.getNewInstance().getPagingParams(request);
        JSONArray result = new JSONArray();
    	Connection conn = null;
        DataSet ds = null;
        JSONObject pagingJSON = new JSONObject();
        try {
            String search = (String)params.get("search");
            String uninstalled = (String)params.get("uninstall");
            String contactTime = (String)params.get("agent_contact_time");
            String scanTime = (String)params.get("agent_scan_time");
            boolean negate = params.get("negate") == null ? false : (boolean)params.get("negate");
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));

            Join device_details_strict = new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 2);
            Join device_details = new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1);
            Join resource_join = new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2);
            Join computer_join = new Join("ManagedComputer","Computer",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},2);
            Join managedComputerInstalledTypeJoin = new Join("ManagedComputer", "ManagedComputerToInstallSource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1);
            query.addJoin(resource_join);
            query.addJoin(computer_join);
            query.addJoin(managedComputerInstalledTypeJoin);

            Criteria searchCriteria = null;

            if (uninstalled == null || uninstalled.equalsIgnoreCase("false")) {
                searchCriteria = BMPCriteria.getManagedCriteria();
                query.addJoin(device_details_strict);
            } else if (uninstalled.equalsIgnoreCase("true")) {
                searchCriteria = BMPCriteria.getUnManagedCriteria().or(BMPCriteria.getManagedCriteria().and(new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), 22, 1)));
                query.addJoin(device_details);
            } else if(uninstalled.equalsIgnoreCase("installed_in_dc")){
                searchCriteria = new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), 22, 0);
                query.addJoin(device_details);
            }

            if (search != null) {
                if (searchCriteria == null) {
                    searchCriteria = new Criteria(Column.getColumn("Resource", "NAME"), search, 12, false);

                } else {
                    searchCriteria = searchCriteria.and(new Criteria(Column.getColumn("Resource", "NAME"), search, 12, false));
                }
            }
            Criteria contactCriteria = null;
            if (contactTime != null) {
            	JSONObject tmp = new JSONObject();
            	tmp.put("time", contactTime);
            	tmp.put("negate", negate);
                tmp = getTimeInBetweenParams(tmp);
                if (tmp.getInt("second") != 0) {
                    contactCriteria = new Criteria(new Column("ManagedResourceBsp", "LAST_ACCESS_TIME"), new Long[]{(Long) tmp.getJSONObject("interval").get("toDate"), (Long) tmp.getJSONObject("interval").get("fromDate")}, tmp.getInt("comparator"));
                } else {
                    contactCriteria = new Criteria(new Column("ManagedResourceBsp", "LAST_ACCESS_TIME"), (Long) tmp.getJSONObject("interval").get("toDate"), tmp.getInt("comparator"));
                }
                if (searchCriteria != null) {
                    searchCriteria = searchCriteria.and(contactCriteria);
                } else {
                    searchCriteria = contactCriteria;
                }
            }
            if (scanTime != null) {
                JSONObject tmp = new JSONObject();
            	tmp.put("time", scanTime);
            	tmp.put("negate", negate);
                tmp = getTimeInBetweenParams(tmp);
                query.addJoin(new Join("ManagedComputer", "BSPInvClientScanStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));   
                Criteria scanCriteria = new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), -1L, 1);
                if (tmp.getInt("second") != 0) {
                    scanCriteria = scanCriteria.and(new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), new Long[]{(Long) tmp.getJSONObject("interval").get("toDate"), (Long) tmp.getJSONObject("interval").get("fromDate")}, tmp.getInt("comparator")));
                } else {
                    scanCriteria = scanCriteria.and(new Criteria(new Column("BSPInvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), (Long) tmp.getJSONObject("interval").get("toDate"), tmp.getInt("comparator")));
                }
                if (searchCriteria != null) {
                    searchCriteria = searchCriteria.and(scanCriteria);
                } else {
                    searchCriteria = scanCriteria;
                }

            }
            if (searchCriteria != null) {
                query.setCriteria(searchCriteria);
            }
            // The query is first shaped as a distinct count so the total can feed the paging JSON
            // before any range is applied.
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").distinct().count());
            int count = DBUtil.getRecordCount(query);
            // When nothing matches, no paging key is written and the response carries only an
            // empty devices array.
            if(count != 0)
            {    
            	pagingJSON = pagingUtil.getPagingJSON(count);
                if (pagingJSON != null) {
                    response.put("paging", pagingJSON);
                	}
            	}
            // The count column has to come out before the row columns go in; otherwise the
            // aggregate would sit beside ungrouped plain columns in one select.
            query.removeSelectColumn(Column.getColumn("Resource", "RESOURCE_ID").distinct().count());
            // The range starts at PagingUtil's start index and spans its limit, so only the
            // requested page of rows is fetched.
            query.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "ADDED_TIME"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_VERSION"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "FQDN_NAME"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "AGENT_STATUS"));
            query.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));
            query.addSelectColumn(Column.getColumn("Computer", "OS_VERSION"));
            query.addSelectColumn(Column.getColumn("ManagedComputer", "REMARKS"));
            query.addSelectColumn(Column.getColumn("ManagedComputerToInstallSource", "INSTALL_TYPE"));

            // A fixed order on RESOURCE_ID keeps successive pages from overlapping or skipping
            // rows between requests.
            query.addSortColumn(new SortColumn("Resource","RESOURCE_ID", true));
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                JSONObject groupMap = new JSONObject();
                // Output keys differ from column names: Resource NAME is returned as user_name,
                // ADDED_TIME as agent_installed_time and INSTALL_TYPE as agent_installed_type.
                groupMap.put("device_id", ds.getValue("RESOURCE_ID"));
                groupMap.put("fqdn_name", ds.getValue("FQDN_NAME"));
                groupMap.put("os_name", ds.getValue("OS_NAME"));
                groupMap.put("os_version", ds.getValue("OS_VERSION"));
                groupMap.put("agent_status", ds.getValue("AGENT_STATUS"));
                groupMap.put("agent_installed_time", ds.getValue("ADDED_TIME"));
                groupMap.put("agent_version", ds.getValue("AGENT_VERSION"));
                groupMap.put("user_name", ds.getValue("NAME"));
                groupMap.put("agent_installed_type", ds.getValue("INSTALL_TYPE"));
                result.put(groupMap);
            }
            // On success, devices is always written, even when empty; paging appears only when the
            // count was nonzero and PagingUtil returned an object.
            response.put("devices", result);
        } catch (Exception e) {
            throw new SyMException(500, e.getMessage(), null);
        } finally {
            closeConnection(conn, ds);
        }
		return response;
	}
    
    /**
     * Closes the dataset before its connection. Either argument may be null. A failure while
     * closing is logged as a warning and not rethrown, so cleanup in a finally block does not
     * replace an exception already being thrown.
     */
    private void closeConnection(Connection conn, DataSet ds) {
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
    
    // Parses a "prefix@from-to" (or "prefix@from") value into a date range and the comparator to apply to it.
    public JSONObject getTimeInBetweenParams(JSONObject params) throws JSONException {
        // Worked example: "d@8-15" splits on "@" to "8-15", then on "-" to 8 and 15. second
        // becomes 15 - 8 = 7, and DateTimeUtil is called with (8, 7). The map it returns is stored
        // under interval, and callers read toDate and fromDate from it.
        boolean negate = params.optBoolean("negate");
        String contactTime = params.getString("time");
        HashMap<String, Long> lastContactRangeInMS = null;
        JSONObject response = new JSONObject();
        Integer interval = -1, secInterval = -1;
        int lastContactComp = 0;
        // A value without "@" makes paramTime[1] throw ArrayIndexOutOfBoundsException, and
        // non-numeric parts throw NumberFormatException. Neither is caught here, so callers wrap
        // them.
        String[] paramTime = contactTime.split("@");
        String paramTimeInt[] = paramTime[1].split("-");
        interval = Integer.valueOf(paramTimeInt[0]);
        secInterval = 0;
        if (paramTimeInt.length > 1) {
            secInterval = Integer.valueOf(paramTimeInt[1]);
        }
        // Only a nonzero second number becomes a width. When the two numbers are equal, as in
        // "d@5-5", the width is 0 and the value is handled like a single bound.
        if (secInterval != 0) {
            secInterval = secInterval - interval;
        }
        lastContactRangeInMS = DateTimeUtil.getDateRangeInTimeStampBetweenNoOfDays(interval, secInterval);
        // Any nonzero width picks comparator 14 whatever negate says. Only single bounds depend on
        // negate: 6 when it is set, 5 otherwise, so "d@30" with negate true gives 6.
        if (negate) {
            lastContactComp = 6;
            if (secInterval != 0) {
                lastContactComp = 14;
            }
        } else {
            lastContactComp = 5;
            if (secInterval != 0) {
                lastContactComp = 14;
            }
        }
        // first and second hold the parsed numbers after the width adjustment; callers test second
        // against 0 to choose between a pair criterion and a single-value one.
        response.put("first", interval);
        response.put("second", secInterval);
        response.put("interval", lastContactRangeInMS);
        response.put("comparator", lastContactComp);
        return response;
    }
    
    /**
     * Same parsing and comparator choice as getTimeInBetweenParams, but for labels in the
     * "from_to_days" form the summary methods emit, with negate fixed to true. Example:
     * "8_15_days" splits on "days" to "8_15_", then on "_" to 8 and 15 (split drops the trailing
     * empty piece), giving second 7 and comparator 14. "30_days" gives 30, second 0 and comparator
     * 6.
     */
    public JSONObject getInBetweenTime(String params) throws JSONException{
        boolean negate = true;
        String contactTime = params;
        HashMap<String, Long> lastContactRangeInMS = null;
        JSONObject response = new JSONObject();
        Integer interval = -1, secInterval = -1;
        int lastContactComp = 0;
        // Input without "days" still parses, because split then returns the whole string; a piece
        // before or after the first "_" that is not a number throws NumberFormatException.
        String[] paramTime = contactTime.split("days");
        String paramTimeInt[] = paramTime[0].split("_");
        interval = Integer.valueOf(paramTimeInt[0]);
        secInterval = 0;
        if (paramTimeInt.length > 1) {
            secInterval = Integer.valueOf(paramTimeInt[1]);
        }
        if (secInterval != 0) {
            secInterval = secInterval - interval;
        }
        lastContactRangeInMS = DateTimeUtil.getDateRangeInTimeStampBetweenNoOfDays(interval, secInterval);
        if (negate) {
            lastContactComp = 6;
            if (secInterval != 0) {
                lastContactComp = 14;
            }
        } else {
            lastContactComp = 5;
            if (secInterval != 0) {
                lastContactComp = 14;
            }
        }
        response.put("first", interval);
        response.put("second", secInterval);
        response.put("interval", lastContactRangeInMS);
        response.put("comparator", lastContactComp);
        return response; 
    }
    
    /**
     * Builds an asset summary for one device id, read from
     * msg_header.resource_identifier.device_id. Five queries are prepared up front and run one
     * after another: the device row with distinct browser and web-domain counts, per-browser
     * plugin and extension counts, last contact time, profile and app counts, and custom-group
     * membership count. The follow-up queries run only when the first query finds the device;
     * otherwise the result is an assetsummary object with no keys inside.
     */
    public Object getDeviceSummary(JSONObject message) throws JSONException, SyMException {
        Long device_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("device_id");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
        sq.addJoin(new Join("ManagedResourceBsp", "Resource", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        sq.addJoin(new Join("ManagedResourceBsp", "Computer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        sq.addJoin(new Join("ManagedResourceBsp", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
        sq.addJoin(new Join("ManagedResourceBsp", "ResourceToBrowserRel", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1));
        sq.addJoin(new Join("ManagedResourceBsp", "ResourceToWebDomains", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1));

        // Derived table: for this device, the number of distinct extension detail ids per browser,
        // grouped by BROWSER_ID so it can be joined back to Browsers as one row per browser.
        SelectQuery extensionCount = new SelectQueryImpl(Table.getTable("Browsers"));
        extensionCount.addJoin(new Join("Browsers", "ExtensionGroups", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_TYPE"}, 1));
        extensionCount.addJoin(new Join("ExtensionGroups", "ExtensionDetails", new String[]{"ID"}, new String[]{"ID"}, 1));
        extensionCount.addJoin(new Join("ExtensionDetails", "ResourceToExtensions", new String[]{"EXTENSION_ID"}, new String[]{"EXTENSION_ID"}, 1));
        Column browserExtensionCount = new Column("ExtensionDetails", "ID").distinct().count();
        browserExtensionCount.setColumnAlias("extension_count");
        extensionCount.addSelectColumn(browserExtensionCount);
        extensionCount.addSelectColumn(new Column("Browsers", "BROWSER_ID"));
        extensionCount.setCriteria(new Criteria(new Column("ResourceToExtensions", "MANAGED_RESOURCE_ID"), device_id, 0));
        List gpListForExt = new ArrayList();
        gpListForExt.add(new Column("Browsers", "BROWSER_ID"));
        GroupByClause gpcForExt = new GroupByClause(gpListForExt);
        extensionCount.setGroupByClause(gpcForExt);
        DerivedTable extCount = new DerivedTable("ext_count_table", extensionCount);

        // Counts plugin relations per browser and installed application for the device, carrying
        // the derived extension count along. extension_count is also in the GROUP BY because every
        // non-aggregated select column has to be grouped.
        Column plugincount = new Column("ResourceToBrowserPluginRel", "RESOURCE_PLUGIN_REL_ID").count();
        plugincount.setColumnAlias("plugincount");
        SelectQuery browserLevelPluginCount = new SelectQueryImpl(Table.getTable("Browsers"));
        browserLevelPluginCount.addJoin(new Join("Browsers", "BrowsersGroup", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, 1));
        browserLevelPluginCount.addJoin(new Join("BrowsersGroup", "InstalledBrowsers", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, 1));
        browserLevelPluginCount.addJoin(new Join("InstalledBrowsers", "ResourceToBrowserRel", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1));
        browserLevelPluginCount.addJoin(new Join("ResourceToBrowserRel", "ResourceToBrowserPluginRel", new String[]{"RES_BROWSER_ID"}, new String[]{"RES_BROWSER_ID"}, 1));
        // The derived table is joined on Browsers.BROWSER_ID matched to the derived browser_id
        // column, which is how each browser row picks up its own extension count.
        browserLevelPluginCount.addJoin(new Join(Table.getTable("Browsers"), extCount, new String[]{"BROWSER_ID"}, new String[]{"browser_id"}, 1));
        browserLevelPluginCount.addSelectColumn(plugincount);
        browserLevelPluginCount.addSelectColumn(new Column("Browsers", "BROWSER_NAME"));
        browserLevelPluginCount.addSelectColumn(new Column("Browsers", "BROWSER_ID"));
        browserLevelPluginCount.addSelectColumn(new Column("InstalledBrowsers", "APPLICATION_ID"));
        browserLevelPluginCount.addSelectColumn(new Column("ext_count_table", "extension_count"));
        List gpForPluginList = new ArrayList();
        gpForPluginList.add(new Column("Browsers", "BROWSER_NAME"));
        gpForPluginList.add(new Column("Browsers", "BROWSER_ID"));
        gpForPluginList.add(new Column("InstalledBrowsers", "APPLICATION_ID"));
        gpForPluginList.add(new Column("ext_count_table", "extension_count"));
        GroupByClause gpc = new GroupByClause(gpForPluginList);
        browserLevelPluginCount.setGroupByClause(gpc);
        browserLevelPluginCount.setCriteria(new Criteria(new Column("ResourceToBrowserRel", "MANAGED_RESOURCE_ID"), device_id, 0));

        // PROFILE_COUNT and APP_COUNT are read as stored values from the summary table rather than
        // computed; the group count is a separate COUNT over CustomGroupMemberRel.
        SelectQuery devCount = new SelectQueryImpl(Table.getTable("BSPResourceToProfileSummary"));
        devCount.setCriteria(new Criteria(Column.getColumn("BSPResourceToProfileSummary", "RESOURCE_ID"), device_id, 0));
        Column cGCount = new Column("CustomGroupMemberRel", "GROUP_RESOURCE_ID").count();
        cGCount.setColumnAlias("groupCount");

        devCount.addSelectColumn(new Column("BSPResourceToProfileSummary", "PROFILE_COUNT"));
        devCount.addSelectColumn(new Column("BSPResourceToProfileSummary", "APP_COUNT"));

        SelectQuery customGroupReq = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
        customGroupReq.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), device_id, 0));
        customGroupReq.addSelectColumn(cGCount);

        // DISTINCT matters here because the browser and web-domain joins both fan out from the
        // same device row; without it, each count would be multiplied by the other's row count.
        Column browsercount = new Column("ResourceToBrowserRel", "RES_BROWSER_ID").distinct().count();
        browsercount.setColumnAlias("browsercount");
        sq.addSelectColumn(browsercount);

        Column webdomaincount = new Column("ResourceToWebDomains", "RES_TO_WEBDOMAIN_ID").distinct().count();
        webdomaincount.setColumnAlias("webcount");
        sq.addSelectColumn(webdomaincount);
        Column osName = new Column("Computer", "OS_NAME");
        osName.setColumnAlias("OS_NAME");
        sq.addSelectColumn(osName);
        // Grouping by OS name and resource name lets those plain columns sit beside the aggregates
        // in the same select.
        sq.setCriteria(new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), device_id, 0));
        sq.addGroupByColumn(osName);

        Column resourceName = new Column("Resource", "NAME");
        resourceName.setColumnAlias("NAME");
        sq.addSelectColumn(resourceName);
        sq.addGroupByColumn(resourceName);

        Connection conn = null;
        JSONObject invcounts = new JSONObject();
        RelationalAPI rapi = RelationalAPI.getInstance();
        DataSet ds = null;
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            // Everything after this point depends on the device row existing. Each later query
            // reuses the conn and ds variables and closes the previous pair first, so only one
            // connection is held at a time.
            if (ds.next()) {
                invcounts.put("browser_count", ds.getValue("browsercount"));
                invcounts.put("webdomain_count", ds.getValue("webcount"));

                invcounts.put("os_name", ds.getValue("OS_NAME"));
                invcounts.put("name", ds.getValue("NAME"));

                closeConnection(conn, ds);
                conn = rapi.getConnection();
                ds = rapi.executeQuery(browserLevelPluginCount, conn);
                JSONArray browsers = new JSONArray();
                while (ds.next()) {
                    JSONObject tmpJSON = new JSONObject();
                    tmpJSON.put("plugin_count", ds.getValue("plugincount"));
                    tmpJSON.put("extension_count", ds.getValue("extension_count"));
                    tmpJSON.put("browser_name", ds.getValue("BROWSER_NAME"));
                    // browser_type carries the Browsers id and browser_id carries the installed
                    // application's id, so clients keyed on browser_id get the per-install value.
                    tmpJSON.put("browser_type", ds.getValue("BROWSER_ID"));
                    tmpJSON.put("browser_id", ds.getValue("APPLICATION_ID"));
                    browsers.put(tmpJSON);
                }

                invcounts.put("browsers", browsers);
                closeConnection(conn, ds);

                SelectQuery agentQuery = new SelectQueryImpl(new Table("ManagedResourceBsp"));
                agentQuery.addSelectColumn(Column.getColumn("ManagedResourceBsp", "LAST_ACCESS_TIME"));
                agentQuery.setCriteria(new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), device_id, 0));
                conn = rapi.getConnection();
                ds = rapi.executeQuery(agentQuery, conn);
                if (ds.next()) {
                    Long contactTime = (Long) ds.getValue("LAST_ACCESS_TIME");
                    // Both null and 0 mean no recorded contact and are shown as "--"; any other
                    // value is formatted with the default time format.
                    if (contactTime != null && contactTime != 0) {
                        invcounts.put("contact_time", DateTimeUtil.longdateToString(contactTime, BMPDefaults.defaultTimeFormat));
                    } else {
                        invcounts.put("contact_time", "--");
                    }
                }
                closeConnection(conn, ds);

                conn = rapi.getConnection();
                ds = rapi.executeQuery(devCount, conn);
                if (ds.next()) {

                    Object profilecount = ds.getValue("PROFILE_COUNT");
                    // A device with no summary row leaves profile_count and
                    // extension_distributed_count absent, while a row holding nulls reports 0 for
                    // them.
                    if (profilecount != null) {
                        invcounts.put("profile_count", profilecount);
                    } else {
                        invcounts.put("profile_count", 0);
                    }
                    Object appCount = ds.getValue("APP_COUNT");
                    if (appCount != null) {
                        invcounts.put("extension_distributed_count", appCount);
                    } else {
                        invcounts.put("extension_distributed_count", 0);
                    }
                }
                closeConnection(conn, ds);

                conn = rapi.getConnection();
                ds = rapi.executeQuery(customGroupReq, conn);
                if (ds.next()) {
                    // The last dataset stays open here and is released by the finally block.
                    invcounts.put("group_count", ds.getValue("groupCount"));
                }
            }
            JSONObject assetsummary = new JSONObject();

            assetsummary.put("assetsummary", invcounts);

            return assetsummary;
        } catch (Exception ex) {
              throw new SyMException(500, ex.getMessage(), null);
        } finally {
            closeConnection(conn, ds);
        }
    }

    /**
     * Per-browser summary for one device. The base device query is rerun once for each name in a
     * fixed list of three, each time with that name ANDed onto the device criterion, and each
     * match adds one entry to browser_summary. A browser with no matching row adds nothing, so the
     * array holds between zero and three entries.
     */
    public Object getDeviceBrowserSummaryTemporary(JSONObject message) throws JSONException, SyMException {

        Long device_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("device_id");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ManagedResourceBsp"));
        sq.addJoin(new Join("ManagedResourceBsp", "Resource", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
        sq.addJoin(new Join("ManagedResourceBsp", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
        sq.addJoin(new Join("ManagedResourceBsp", "ResourceToBrowserRel", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1));
        sq.addJoin(new Join("ManagedResourceBsp", "ResourceToWebDomains", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1));
        sq.addJoin(new Join("ManagedResourceBsp", "ResourceToExtensions", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1));
        sq.addJoin(new Join("ResourceToBrowserRel", "InstalledBrowsers", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1));
        sq.addJoin(new Join("InstalledBrowsers", "BrowsersGroup", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, 1));
        sq.addJoin(new Join("BrowsersGroup", "Browsers", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, 1));
        sq.addJoin(new Join("ResourceToBrowserRel", "ResourceToBrowserPluginRel", new String[]{"RES_BROWSER_ID"}, new String[]{"RES_BROWSER_ID"}, 1));

        // DISTINCT is needed because plugins, extensions and web domains are all joined to the
        // same device row and would otherwise multiply each other's counts.
        Column plugincount = new Column("ResourceToBrowserPluginRel", "RESOURCE_PLUGIN_REL_ID").distinct().count();
        plugincount.setColumnAlias("plugincount");

        SelectQuery browserLevelCount = new SelectQueryImpl(Table.getTable("ResourceToBrowserRel"));
        browserLevelCount.addJoin(new Join("ResourceToBrowserRel", "InstalledBrowsers", new String[]{}, new String[]{}, 2));
        browserLevelCount.addJoin(new Join("InstalledBrowsers", "BrowsersGroup", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, 1));
        browserLevelCount.addJoin(new Join("BrowsersGroup", "Browsers", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, 1));
        browserLevelCount.addJoin(new Join("ResourceToBrowserRel", "ResourceToBrowserPluginRel", new String[]{"RES_BROWSER_ID"}, new String[]{"RES_BROWSER_ID"}, 2));
        browserLevelCount.addJoin(new Join("ResourceToBrowserRel", "ResourceToExtensions", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 2));

        Column extcount = new Column("ResourceToExtensions", "EXTENSION_ID").distinct().count();
        extcount.setColumnAlias("extensioncount");
        browserLevelCount.addSelectColumn(extcount);
        browserLevelCount.addSelectColumn(plugincount);
        browserLevelCount.addSelectColumn(new Column("Browsers", "BROWSER_NAME"));
        browserLevelCount.addSelectColumn(new Column("InstalledBrowsers", "APPLICATION_ID"));
        List gpList = new ArrayList();
        gpList.add(new Column("Browsers", "BROWSER_NAME"));
        gpList.add(new Column("InstalledBrowsers", "APPLICATION_ID"));
        browserLevelCount.setCriteria(new Criteria(new Column("ResourceToBrowserRel", "MANAGED_RESOURCE_ID"), device_id, 0));

        Column webdomaincount = new Column("ResourceToWebDomains", "RES_TO_WEBDOMAIN_ID").distinct().count();
        webdomaincount.setColumnAlias("webcount");
        sq.addSelectColumn(webdomaincount);
        sq.addSelectColumn(extcount);
        sq.addSelectColumn(plugincount);
        Column osName = new Column("ManagedComputer", "OS_NAME");
        osName.setColumnAlias("OS_NAME");
        sq.addSelectColumn(osName);
        sq.setCriteria(new Criteria(Column.getColumn("ManagedResourceBsp", "MANAGED_RESOURCE_ID"), device_id, 0));
        sq.addGroupByColumn(osName);

        Column resourceName = new Column("Resource", "NAME");
        resourceName.setColumnAlias("NAME");
        sq.addSelectColumn(resourceName);
        sq.addGroupByColumn(resourceName);

        Connection conn = null;
        JSONArray browserArray = new JSONArray();
        JSONObject finalBrowserJSON = new JSONObject();
        RelationalAPI rapi = RelationalAPI.getInstance();
        DataSet ds = null;
        try {
            // Adding BROWSER_NAME to both the select and the GROUP BY gives a row per browser name
            // within each filtered run.
            sq.addSelectColumn(new Column("Browsers", "BROWSER_NAME"));
            sq.addGroupByColumn(new Column("Browsers", "BROWSER_NAME"));

            // Saved once, so each pass ANDs a single browser name onto the device criterion
            // instead of onto the previous pass's combined criteria.
            Criteria oldCriteria = sq.getCriteria();
            for (int i = 0; i < 3; i++) {
                String browsers[] = {"Chrome", "Internet Explorer", "Firefox"};
                Criteria browserType = new Criteria(new Column("Browsers", "BROWSER_NAME"), browsers[i], 12);
                sq.setCriteria(oldCriteria.and(browserType));
                
                conn = rapi.getConnection();
                ds = rapi.executeQuery(sq, conn);
                if (ds.next()) {
                    JSONObject assetsummary = new JSONObject();
                    // Only the Internet Explorer entry reports webdomain_count; the other entries
                    // omit that key.
                    if (browsers[i].contains("Internet Explorer")) {
                        assetsummary.put("webdomain_count", ds.getValue("webcount"));
                    }
                    assetsummary.put("extension_count", ds.getValue("extensioncount"));
                    assetsummary.put("name", ds.getValue("BROWSER_NAME"));
                    assetsummary.put("plugin_count", ds.getValue("plugincount"));
                    browserArray.put(assetsummary);
                }
                // Each pass releases its connection before the next opens; the finally call covers
                // a failure partway through a pass.
                closeConnection(conn, ds);

            }
            finalBrowserJSON.put("browser_summary", browserArray);
            return finalBrowserJSON;
        } catch (Exception ex) {
            throw new SyMException(500, ex.getMessage(), null);
        } finally {
            closeConnection(conn, ds);
        }
    }
}
