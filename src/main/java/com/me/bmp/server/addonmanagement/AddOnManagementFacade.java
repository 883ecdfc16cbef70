/*
 * Serves the add-on management API on top of the profile facade. It lists add-on profiles page by
 * page, publishes a profile's most recent collection, deletes one payload item, sums up how many
 * managed computers carry a given extension or plugin, lists extensions and plugins, and registers
 * new ones. Each method reads its input from the request's msg_header filters or
 * resource_identifier, or from msg_body. The listing and summary methods build a SelectQuery and
 * run it over a RelationalAPI connection that they close in a finally block; the listings first
 * count the matching rows to build paging data, then run the query again with a range and a sort.
 * Query failures in those paths come back as HTTP 500 errors carrying the exception message.
 */
package com.me.bmp.server.addonmanagement;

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
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.server.profiles.BSPProfileHandler;
import com.me.bmp.util.BMPCriteria;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.paging.PagingUtil;
import com.me.mdm.http.HttpException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the listing, publishing and payload-deletion methods of the profile facade and adds
 * three public methods for extension and plugin binaries.
 */
public class AddOnManagementFacade extends BSPProfileFacade {
    /**
     * Returns a JSON object with a manage_addons array of id, name, type and collection status for
     * each profile. A paging object is added when any row matches, built from the request by
     * PagingUtil; the range is applied only after the total has been counted.
     */
    @Override
    public JSONObject getProfilesList(JSONObject request) throws JSONException, SQLException{
        JSONObject parameter = request.getJSONObject("msg_header").getJSONObject("filters");
        JSONObject response = new JSONObject();
        PagingUtil pagingUtil = APIUtil.getNewInstance().getPagingParams(request);

 
        // The distinct count below counts a profile once, even when the joins to its collections,
        // their status and the recent-collection table give several rows for it.
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));        
        sq.addJoin(new Join("Profile", "ProfileToCollection", new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, 2));
        sq.addJoin(new Join("ProfileToCollection","CollectionStatus", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, 2));
        sq.addJoin(new Join("ProfileToCollection","RecentProfileToColln", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, 2));   
        // Starts from profiles whose IS_MOVED_TO_TRASH is false; each filter below narrows this
        // with and().
        Criteria cr = new Criteria(new Column("Profile", "IS_MOVED_TO_TRASH"), false, 0);
        if(parameter.has("search")){
        cr = cr.and(new Criteria(new Column("Profile", "PROFILE_NAME"),parameter.get("search"),12));				
        }
        // Only the presence of the published key matters and its value is never read, so
        // published=false still limits the list to status 110.
        if(parameter.has("published")){			
        if (cr != null) {
        cr = cr.and(new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, 0));				
        } else {				
        cr = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, 0);				
        }
        }
        // Keeps the listing to profiles whose PROFILE_TYPE is 64025.
        cr=cr.and(new Criteria(new Column("Profile", "PROFILE_TYPE"), 64025, 0));    
        // The criteria entry must hold a Criteria object put into the filters by a caller; any
        // other value fails the cast with ClassCastException before the try block, so it does not
        // become an HTTP 500.
        if (parameter.has("criteria")) {
        cr = cr.and((Criteria)parameter.get("criteria"));
        }
        Connection conn = null;
        DataSet ds = null;
        JSONObject pagingJSON = new JSONObject();
        try{
            if (cr != null) {
                sq.setCriteria(cr);
            }
            // First pass: with only a distinct count of PROFILE_ID selected, DBUtil.getRecordCount
            // gives the total number of matching profiles, which PagingUtil turns into the paging
            // object.
            sq.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID").distinct().count());
            int count = DBUtil.getRecordCount(sq);
            // When nothing matches, no paging key is added and the response still carries an empty
            // manage_addons array.
            if(count != 0){
                pagingJSON = pagingUtil.getPagingJSON(count);
                if(pagingJSON != null){
                response.put("paging", pagingJSON);
                }
            } 
            // The count column is removed before the detail columns are added, so the second query
            // returns plain per-row values and not the aggregate.
            sq.removeSelectColumn(Column.getColumn("Profile", "PROFILE_ID").distinct().count());            
            sq.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
            sq.addSelectColumn(Column.getColumn("Profile", "PROFILE_NAME"));
            sq.addSelectColumn(Column.getColumn("Profile", "PROFILE_TYPE"));     
            sq.addSelectColumn(Column.getColumn("CollectionStatus", "PROFILE_COLLECTION_STATUS"));
            // The start index and limit from PagingUtil select a single page of the rows that were
            // counted above.
            sq.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
            // Sorting by PROFILE_ID gives a fixed order, so consecutive ranges over the same data
            // neither overlap nor skip profiles.
            sq.addSortColumn(new SortColumn("Profile", "PROFILE_ID",true));
            
            // The connection taken here is closed in finally, together with the DataSet, even when
            // reading the rows fails.
            RelationalAPI rapi = RelationalAPI.getInstance();
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            JSONArray selectedProfileArray = new JSONArray();
            while(ds.next()){
                JSONObject profile = new JSONObject();
                profile.put("manage_addon_id",ds.getValue("PROFILE_ID"));
                profile.put("manage_addon_name",ds.getValue("PROFILE_NAME"));
                profile.put("profiletype",ds.getValue("PROFILE_TYPE"));                                    
                profile.put("profilestatus",ds.getValue("PROFILE_COLLECTION_STATUS"));
                selectedProfileArray.put(profile);
            }
            response.put("manage_addons",selectedProfileArray);
            pagingJSON=response;
        }catch(Exception ex){
            // Any failure in the try block, including a query error, is rethrown as an HTTP 500
            // with the exception message.
            throw new HttpException(500,ex.getMessage());
        }finally{
            if(ds != null){
                try {
                    // Errors from closing the DataSet are ignored, so they cannot replace the
                    // result or the original exception.
                    ds.close();
                } catch (Exception ex) {
                }
            }
            if(conn != null){
                // Unlike the DataSet, a failure to close the connection is not caught here and
                // leaves the method as an SQLException.
                conn.close();
            }
        }
        // Holds the response built in the try block, with paging and manage_addons.
        return pagingJSON;
    }
    
    /**
     * Publishes the most recent collection of one add-on profile, named by manage_addon_id, after
     * checking that the profile exists and is not yet published; the JSON handed on records the
     * customer, the platform and the user making the change.
     */
    @Override
    public void publishProfile(JSONObject message) throws JSONException, Exception {
        Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("manage_addon_id");
        // Checks the id through the parent facade before the collection lookup below.
        this.validateIfProfileFound(new HashSet(Arrays.asList(profileID)));
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();  
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
        // Only the recent collection is considered, and its status decides whether publishing goes
        // ahead.
        Long collectionID = BSPProfileHandler.getRecentProfileCollectionID(profileID);
        int currentCollectionStatus = (Integer) DBUtil.getValueFromDB("CollectionStatus", "COLLECTION_ID", collectionID, "PROFILE_COLLECTION_STATUS");
        // Status 110 is the same value getProfilesList filters on for the published key, so a
        // profile listed as published there is refused here with 409 Conflict.
        if(currentCollectionStatus == 110 ) {
        throw new HttpException(409, "Profile already published.");
        }
        jsonObject.put("COLLECTION_ID",collectionID);  
        jsonObject.put("PROFILE_ID",profileID);
        jsonObject.put("PLATFORM_TYPE",new ProfileUtil().getPlatformType(profileID));
        // APP_CONFIG is always false for profiles published through this method.
        jsonObject.put("APP_CONFIG",false);        
        // The login id is mapped to a user id, so LAST_MODIFIED_BY refers to the user record.
        jsonObject.put("LAST_MODIFIED_BY",DMUserHandler.getDCUserID(loginId));
        // The publishing itself, driven by this JSON, is done by AddOnManagementHandler.
        new AddOnManagementHandler().publishAddOnProfile(jsonObject);
    }
    
    /**
     * Deletes the ConfigDataItem row named by addon_payload_id under the add-on profile
     * manage_addon_id. An unknown profile, an unknown payload or missing keys end as HTTP errors,
     * not as a silent no-op.
     */
    @Override
    public void deletePayload(JSONObject message) {
        try{
        Long profileID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("manage_addon_id");
        // getLong throws JSONException when either key is missing, and the catch below maps that
        // to the COM0014 API error.
        Long configDataItemID = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("addon_payload_id");           
        this.validateIfProfileFound(new HashSet(Arrays.asList(profileID)));
        // An empty details object means the item id is unknown; it is answered with 404 before any
        // delete.
        JSONObject configDetails = BMPProfileConfigHandler.getConfigDetailsForConfigDataItem(configDataItemID);
            if(configDetails.length()==0){
                throw new HttpException(404, "Payload not found");
            } 
        if (configDataItemID != null) {          
        // A Row that holds only the primary key is enough for DataAccess.delete to locate the row.
        Row row = new Row("ConfigDataItem");
        row.set("CONFIG_DATA_ITEM_ID", configDataItemID);
        // A failed delete is logged and reported to the caller as a server error.
        try {
        DataAccess.delete(row);
        } catch (DataAccessException ex) {
            Logger.getLogger("BMPProfileAPILogger").log(Level.SEVERE, "Exception Occured while deleting the Config_Data_Item_Id", ex);
            throw new HttpException(500, ex.getMessage());
        }
        }  
        }catch(SyMException e){
        // Errors raised as SyMException keep their own error code and message in the HTTP
        // response.
        throw new HttpException(e.getErrorCode(),e.getMessage());
        }catch(JSONException e){
        throw new APIHTTPException("COM0014", new Object[0]);
        }        
    }

    /**
     * Looks up the binary named by addon_id, picks the extension or plugin tables from its
     * BINARY_TYPE, and returns a single object with name, id and the count of resources that carry
     * the binary.
     */
    public JSONObject getAddOnSummaryDetails(JSONObject message) throws JSONException, Exception {
        Long binary_id = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("addon_id");
        // BINARY_TYPE decides the query: 8 uses the extension tables, 10, 100 and 101 use the
        // plugin tables, and any other value is refused with 400.
        Integer type =  (Integer)DBUtil.getValueFromDB("Binaries", "BINARY_ID", binary_id, "BINARY_TYPE");
        SelectQuery sq  = null;
        if(type == 8){
            sq  = new SelectQueryImpl(Table.getTable("ExtensionDetails"));
            // The joins run from the extension through its resource links to ManagedComputer and
            // ManagedResourceBsp, so the criteria added after the branches can test whether a
            // computer row was found.
            sq.addJoin(new Join("ExtensionDetails", "ResourceToExtensions", new String[]{"EXTENSION_ID"}, new String[]{"EXTENSION_ID"}, 1));
            sq.addJoin(new Join("ResourceToExtensions", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1));    
            Column name = new Column("ExtensionDetails", "NAME");
            name.setColumnAlias("name");
            sq.addSelectColumn(name);
            Column id = new Column("ExtensionDetails", "ID");
            id.setColumnAlias("id");
            sq.addSelectColumn(id);
            // COUNT of a column skips nulls, so rows kept only because no computer matched add
            // nothing to the count.
            Column count = new Column("ResourceToExtensions", "MANAGED_RESOURCE_ID").count();            
            count.setColumnAlias("count");
            sq.addSelectColumn(count);            
            List groupByColumns=new ArrayList();
            groupByColumns.add(name);
            groupByColumns.add(id);
            // Grouping by name and id collapses the joined rows to one row per extension, so count
            // becomes the number of linked resources.
            GroupByClause gpc = new GroupByClause(groupByColumns);
            sq.setGroupByClause(gpc);
            // The binary id is matched against EXTENSION_ID; this criteria is extended, not
            // replaced, by the shared step after the branches.
            sq.setCriteria(new Criteria(new Column("ExtensionDetails", "EXTENSION_ID"), binary_id, 0));
        }
        else if(type == 10 || type == 100 || type == 101 ) {
            sq  = new SelectQueryImpl(Table.getTable("PluginGroups"));        
            sq.addJoin(new Join("PluginGroups", "PluginVersionGroups", new String[]{"PLUGIN_GROUP_ID"}, new String[]{"PLUGIN_GROUP_ID"}, 1));
            sq.addJoin(new Join("PluginVersionGroups", "PluginDetails", new String[]{"PLUGIN_VERSION_GROUP_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"}, 1));
            // Plugins reach resources through INSTALLED_PLUGIN_ID in ResourceToPluginRel, whereas
            // extensions go through EXTENSION_ID.
            sq.addJoin(new Join("PluginDetails", "ResourceToPluginRel", new String[]{"PLUGIN_ID"}, new String[]{"INSTALLED_PLUGIN_ID"}, 1));
            sq.addJoin(new Join("ResourceToPluginRel", "ManagedComputer", new String[]{"MANAGED_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 1));
            sq.addJoin(new Join("ManagedComputer", "ManagedResourceBsp", new String[]{"RESOURCE_ID"}, new String[]{"MANAGED_RESOURCE_ID"}, 1));            
            Column name = new Column("PluginVersionGroups", "PLUGIN_NAME");
            name.setColumnAlias("name");
            sq.addSelectColumn(name);
            Column id = new Column("PluginGroups", "CLS_ID");
            id.setColumnAlias("id");
            sq.addSelectColumn(id);
            Column count = new Column("ResourceToPluginRel", "MANAGED_RESOURCE_ID").count();            
            count.setColumnAlias("count");
            sq.addSelectColumn(count);
            // The same binary id is read as a different key for each type: 10 matches one
            // PLUGIN_ID, 101 one PLUGIN_VERSION_GROUP_ID, and 100, the only type left here, one
            // PLUGIN_GROUP_ID. The count therefore covers a single plugin, a version group or a
            // whole group.
            if(type == 10){
                sq.setCriteria(new Criteria(new Column("PluginDetails", "PLUGIN_ID"), binary_id, 0));
            }
            else if(type == 101){
                sq.setCriteria(new Criteria(new Column("PluginVersionGroups", "PLUGIN_VERSION_GROUP_ID"), binary_id, 0));
            }
            else{
                sq.setCriteria(new Criteria(new Column("PluginGroups", "PLUGIN_GROUP_ID"), binary_id, 0));
            }

            List groupByColumns=new ArrayList();
            groupByColumns.add(name);
            groupByColumns.add(id);
            GroupByClause gpc = new GroupByClause(groupByColumns);
            sq.setGroupByClause(gpc);
        }
        else{
            throw new HttpException(400,"Binary Type not supported");
        }
        Connection conn = null;
        DataSet ds = null;
        RelationalAPI rapi = RelationalAPI.getInstance();        
        JSONObject responseSummary = new JSONObject();
        // count rows without a computer or with a managed computer
        sq.setCriteria((sq.getCriteria()).and(new Criteria(new Column("ManagedComputer", "RESOURCE_ID"),  null, 0)).or(sq.getCriteria().and(BMPCriteria.getManagedCriteria())));
        try{
            
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            // Only the first row is read, since grouping yields one row for the name and id found;
            // when nothing matches, an empty object is returned.
            if(ds.next()){
                responseSummary.put("count", ds.getValue("count"));
                responseSummary.put("name", ds.getValue("name"));
                responseSummary.put("id", ds.getValue("id"));
            }
        }catch(Exception ex){
        throw new HttpException(500,ex.getMessage());
        }finally{
        // Both close failures are swallowed here, unlike getProfilesList, where a failure to close
        // the connection propagates.
        if(ds != null){
        try {
        ds.close();
        } catch (Exception ex) {
        }
        }
        if(conn != null){
        try {
        conn.close();
        } catch (Exception ex) {
        }
        }
        }
        return responseSummary;
    }
    /**
     * Lists extensions, plugins or both as addons entries, filtered by id, name and browser_type
     * and paged. The type filter chooses the list; without it, both lists are appended to the same
     * array.
     */
    public JSONObject getBinaryDetails(JSONObject message) throws JSONException, Exception {
        JSONObject parameter = message.getJSONObject("msg_header").getJSONObject("filters");
        JSONObject response = new JSONObject();

        // The value -1 marks a request that gives no limit.
        int limit = message.getJSONObject("msg_header").getJSONObject("filters").optInt("limit",-1);
        // without a type filter, extensions and plugins share the page limit
        if(!parameter.has("type") && !message.getJSONObject("msg_header").getJSONObject("filters").has("skip-token")){
            // For example, no limit gives 25 rows per list, while a limit of 25 becomes 12 per
            // list by integer division, so up to 24 rows come back in all. Requests that carry a
            // skip-token keep their limit as sent.
            if(limit == -1){
                message.getJSONObject("msg_header").getJSONObject("filters").put("limit", 25);
            }
            else{
                limit=(limit/2);
                message.getJSONObject("msg_header").getJSONObject("filters").put("limit", limit);
            }
        }
        // PagingUtil reads the filters after the rewrite above, so it pages with the default or
        // halved limit; the caller's message object keeps that changed limit.
        PagingUtil pagingUtil = APIUtil.getNewInstance().getPagingParams(message);             
        Criteria cr = null;
        // Extension groups are joined to their details and browsers; the id filter applies to
        // ExtensionGroups.ID and browser_type to Browsers.BROWSER_ID.
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ExtensionGroups")); 
        sq.addJoin(new Join("ExtensionGroups", "ExtensionDetails", new String[] { "ID" }, new String[] { "ID" }, 1)); 
        sq.addJoin(new Join("ExtensionGroups","Browsers", new String[] {"BROWSER_TYPE"}, new String[] {"BROWSER_ID"}, 1)); 
        if(parameter.has("id")){
            cr = new Criteria(new Column("ExtensionGroups", "ID"),parameter.get("id"),12);
        }
        if(parameter.has("name")){
            if (cr == null) { 
                cr = new Criteria(new Column("ExtensionDetails", "NAME"),parameter.get("name"),12,false);
            }
            else { 
                cr = cr.and(new Criteria(new Column("ExtensionDetails", "NAME"),parameter.get("name"),12,false));   
            }
        }
        if(parameter.has("browser_type")){
            if (cr == null) { 
                // browser_type must arrive as a string of digits; otherwise the String cast or
                // Long.valueOf throws outside any try block.
                cr = new Criteria(new Column("Browsers","BROWSER_ID"),Long.valueOf( (String) parameter.get("browser_type") ) ,0); 
            }
            else { 
                cr = cr.and(new Criteria(new Column("Browsers","BROWSER_ID"),Long.valueOf( (String) parameter.get("browser_type")),0));   
            } 
        }
        if (cr != null) {
        sq.setCriteria(cr);
        }
        Connection conn = null;
        DataSet ds = null;
        RelationalAPI rapi = RelationalAPI.getInstance();      
        JSONArray selectedProfileArray = new JSONArray();
        JSONObject pagingJSON = new JSONObject(); 
        // The extension total is counted even when only plugins are requested, but it is used only
        // in the extension branch.
        sq.addSelectColumn(Column.getColumn("ExtensionGroups", "EXTENSION_GROUP_ID").distinct().count());
        int count = DBUtil.getRecordCount(sq);
        sq.removeSelectColumn(Column.getColumn("ExtensionGroups", "EXTENSION_GROUP_ID").distinct().count());
        sq.addSelectColumn(Column.getColumn("ExtensionDetails", "EXTENSION_ID"));
        sq.addSelectColumn(Column.getColumn("ExtensionDetails", "NAME"));
        sq.addSelectColumn(Column.getColumn("ExtensionDetails", "ID")); 
        sq.addSelectColumn(Column.getColumn("ExtensionGroups", "BROWSER_TYPE"));
        // Runs when type is extensions in any letter case, or when no type is given.
        if((parameter.has("type") && parameter.getString("type").equalsIgnoreCase("extensions")) || !parameter.has("type") ){
            try{
                if(count != 0){
                pagingJSON = pagingUtil.getPagingJSON(count);
                    if(pagingJSON != null){
                        response.put("paging", pagingJSON);
                    }
                } 
            	sq.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
            	// Sorting by EXTENSION_ID keeps extension pages in a fixed order from one request
            	// to the next.
            	sq.addSortColumn(new SortColumn("ExtensionDetails", "EXTENSION_ID",true));                 
                conn = rapi.getConnection();
                ds = rapi.executeQuery(sq, conn);                
                while(ds.next()){
                 JSONObject profile = new JSONObject();
                 profile.put("binary_id",ds.getValue("EXTENSION_ID"));
                 profile.put("name",ds.getValue("NAME"));
                 profile.put("id",ds.getValue("ID"));
                 profile.put("browser_type",ds.getValue("BROWSER_TYPE")); 
                 selectedProfileArray.put(profile);
                }
                 response.put("addons",selectedProfileArray);
                 // From here pagingJSON holds the whole response object, which is what the method
                 // returns when no plugin listing follows.
                 pagingJSON=response;
            }catch(Exception ex){
            throw new HttpException(500,ex.getMessage());
            }finally{
                if(ds != null){
                    try {
                        ds.close();
                    } catch (Exception ex) {
                    }
                }
                 if(conn != null){
                    try {
                        conn.close();
                    } catch (Exception ex) {
                    }
                }            
            }
        } 
        if((parameter.has("type") && parameter.getString("type").equalsIgnoreCase("plugins")) || !parameter.has("type")){ 	 
        	// The plugin query is built anew and cr is rebuilt from the same filters against
        	// plugin columns, because the extension criteria name tables that this query does not
        	// join.
        	sq = new SelectQueryImpl(Table.getTable("PluginDetails"));
        	sq.addJoin(new Join("PluginDetails", "PluginVersionGroups", new String[]{"PLUGIN_VERSION_GROUP_ID"}, new String[]{"PLUGIN_VERSION_GROUP_ID"}, 2));
        	sq.addJoin(new Join("PluginVersionGroups", "PluginGroups", new String[]{"PLUGIN_GROUP_ID"}, new String[]{"PLUGIN_GROUP_ID"}, 2));    
     
        	Column pluginName  = new Column("PluginVersionGroups","PLUGIN_NAME");
        	Column clsId = new Column("PluginGroups","CLS_ID");
        	Column pluginType = new Column("PluginGroups" , "PLUGIN_TYPE");
        	Column pluginId = new Column("PluginDetails" , "PLUGIN_ID");
        	List<Column> columns = new ArrayList<Column>();
        	columns.add(pluginName);
        	columns.add(clsId);
        	columns.add(pluginType);
        	columns.add(pluginId);

        	// On the plugin side, the id filter is matched against CLS_ID.
        	if(parameter.has("id")){
             cr = new Criteria(new Column("PluginGroups", "CLS_ID"),parameter.get("id"),12);   
        	}
        	else{
        		cr = null;
        	}
        	if(parameter.has("name")){
        	    if (cr == null) { 
        	        cr = new Criteria(new Column("PluginVersionGroups", "PLUGIN_NAME"),parameter.get("name"),12,false);
        	    }
        	    else { 
        	        cr = cr.and(new Criteria(new Column("PluginVersionGroups", "PLUGIN_NAME"),parameter.get("name"),12,false));   
        	    }
        	}
        	if(parameter.has("browser_type")){
        		// Filtering plugins by browser needs the chain through BrowserPluginRel,
        		// InstalledBrowsers and BrowsersGroup to reach Browsers; these joins are added
        		// only when browser_type is given.
        		sq.addJoin(new Join("PluginDetails", "BrowserPluginRel", new String[]{"PLUGIN_ID"}, new String[]{"INSTALLED_PLUGIN_ID"}, 2));
        		sq.addJoin(new Join("BrowserPluginRel", "InstalledBrowsers", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 2));   
        		sq.addJoin(new Join("InstalledBrowsers", "BrowsersGroup", new String[]{"BROWSER_GROUP_ID"}, new String[]{"BROWSER_GROUP_ID"}, 2));    
        		sq.addJoin(new Join("BrowsersGroup", "Browsers", new String[]{"BROWSER_ID"}, new String[]{"BROWSER_ID"}, 2));    
        		if (cr == null) { 
        		    cr = new Criteria(new Column("Browsers","BROWSER_ID"),Long.valueOf( (String) parameter.get("browser_type") ) ,0); 
        		}
        		else { 
        		    cr = cr.and(new Criteria(new Column("Browsers","BROWSER_ID"),Long.valueOf( (String) parameter.get("browser_type")),0));   
        		} 
        	}
        	if (cr != null) {
        	sq.setCriteria(cr);
        	}          
        	sq.addSelectColumn(Column.getColumn("PluginDetails", "PLUGIN_ID").distinct().count());
        	count = DBUtil.getRecordCount(sq);
        	sq.removeSelectColumn(Column.getColumn("PluginDetails", "PLUGIN_ID").distinct().count());
        	// A plugin found in several browsers would repeat across the joined rows, so grouping
        	// by the four selected columns collapses them to one row per plugin, matching the
        	// distinct count taken above.
        	if(parameter.has("browser_type")){
        		sq.setGroupByClause(new GroupByClause(columns));
        	}
        	sq.addSelectColumns(columns);
        	
        	// response is replaced, but selectedProfileArray still holds the extension rows. With
        	// no type filter, the returned addons array therefore lists extensions first, then
        	// plugins, and any paging object comes from the plugin count only.
        	response = new JSONObject();
        	 try{
        	     if(count != 0){
        	     	pagingJSON = pagingUtil.getPagingJSON(count);
        	         if(pagingJSON != null){
        	         	response.put("paging", pagingJSON);
        	         }
        	     } 
        	 	sq.setRange(new Range(pagingUtil.getStartIndex(), pagingUtil.getLimit()));
        	 	sq.addSortColumn(new SortColumn("PluginDetails", "PLUGIN_ID",true));           
        	     conn = rapi.getConnection();
        	     ds = rapi.executeQuery(sq, conn);              
        	     while(ds.next()){
                		JSONObject profile = new JSONObject();
                		profile.put("binary_id",ds.getValue("PLUGIN_ID"));
                		profile.put("name",ds.getValue("PLUGIN_NAME"));
                		profile.put("id",ds.getValue("CLS_ID"));
                		// Plugin entries carry type, while extension entries carry browser_type
                		// instead.
                		profile.put("type",ds.getValue("PLUGIN_TYPE")); 
                		selectedProfileArray.put(profile);
        	     }
        	     response.put("addons",selectedProfileArray);
        	     pagingJSON=response;
        	 }catch(Exception ex){
        	     throw new HttpException(500,ex.getMessage());
        	 }finally{
        	     if(ds != null){
        	     try {
        	     ds.close();
        	     } catch (Exception ex) {
        	     }
        	     }
        	     if(conn != null){
        	     try {
        	     conn.close();
        	     } catch (Exception ex) {
        	     }
        	     }            
        	     }
        }     
        // When type names neither list, both branches are skipped and the empty JSON object set at
        // the start is returned.
        return pagingJSON;
    }
    
    /**
     * Registers an add-on by the ID in msg_body and returns it with its binary id. An ID that
     * contains a brace is treated as a plugin class id, and any other ID as an extension id.
     */
    public JSONObject addAddOns(JSONObject message) throws JSONException, Exception {
        String id = message.getJSONObject("msg_body").getString("ID");
        JSONObject response =  new JSONObject();
        response.put("id", id); 
        JSONObject msgbody = message.getJSONObject("msg_body");
        if (id.contains("{")) {            
            // An existing PluginGroups row with this CLS_ID is reused, so adding the same plugin
            // twice creates no second row.
            Row plugins = DBUtil.getRowFromDB("PluginGroups", "CLS_ID", id);
            if (plugins == null) {
                // New plugins are first recorded as binaries of type 100, the type that
                // getAddOnSummaryDetails resolves through PLUGIN_GROUP_ID; the binary_id read from
                // msgbody after addNewBinaries becomes the new group id.
                msgbody.put("binary_type", 100 );                
                new BMPInvDataPopulator().addNewBinaries(msgbody);
                plugins = new Row("PluginGroups");
                plugins.set("CLS_ID", id);
                // PLUGIN_TYPE is set to the literal text unknown for plugins registered this way.
                plugins.set("PLUGIN_TYPE", "unknown");
                plugins.set("PLUGIN_GROUP_ID",msgbody.get("binary_id"));
                DataObject dO = DataAccess.constructDataObject();
                dO.addRow(plugins);
                DataAccess.add(dO);               
            } 
            // For both a found row and a new one, the plugin group id is returned as binary_id.
            response.put("binary_id", plugins.get("PLUGIN_GROUP_ID"));
        }
        else {
            // The response object itself is passed to addOrUpdateExtension, so the caller gets
            // back the same id, Id and browser_type 1 that were used there.
            response.put("Id", id);
            response.put("browser_type", 1);
            new BMPInvDataPopulator().addOrUpdateExtension(response);
        }
        return response;
    }

}
