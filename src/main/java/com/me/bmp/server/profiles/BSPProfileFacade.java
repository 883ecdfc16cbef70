/*
 * Serves the profile REST endpoints: each public method reads a request envelope, which holds ids
 * in msg_header.resource_identifier, listing filters in msg_header.filters and data in msg_body,
 * then checks the ids against the database and hands the work to config handlers, distribution
 * handlers or direct queries. The listing path is layered: getProfileListForDevice and
 * getProfileListForGroup first gather profile ids, then write a Criteria object into the caller's
 * filters and delegate to getProfilesList, which builds and pages the shared query. Write paths
 * such as createProfile, modifyPayload, addPayload and cloneProfile store data and then build
 * their response through getProfile or getPayload, so their output matches a plain read. The
 * association methods send id sets to a distribution handler and then write one action-log entry
 * per profile. Failures are turned into HttpException or APIHTTPException codes.
 */
package com.me.bmp.server.profiles;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.bmp.server.config.BMPProfileConfigHandler;
import com.me.bmp.server.config.BMPProfileUtil;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.server.constants.BMPProfileConstant;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.BMPCriteria;
import com.me.bmp.util.defaultvalues.BMPDefaults;
import com.me.bmp.webclient.formbean.BMPDefaultFormBean;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.api.paging.PagingUtil;
import com.me.mdm.http.HttpException;
import com.me.mdm.server.profiles.ProfileFacade;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each call works only from its request JSON and the database. HttpException
 * is thrown from methods that have no throws clause, so it must be unchecked. Callers therefore
 * cannot rely on the compiler to warn them about the 404, 409 and 500 responses these methods
 * produce.
 */
public class BSPProfileFacade extends ProfileFacade{
	/**
	 * Reads the profile set, an optional version and the group set, and passes them to
	 * BSPProfileToGroupsDistributionHandler. After the association succeeds it writes one
	 * action-log entry per profile. A SyMException keeps its own error code. Every other failure,
	 * including a missing msg_body or a missing PROFILE_IDS, becomes COM0014.
	 */
	public void associateProfilesToGroups(JSONObject jsonobject) throws HttpException 
	{
		try {
			// optInt and optLong return 0 for a missing key, so 0 counts as absent. The next two
			// lines turn it into null, and the distribution handler receives that null as the
			// version.
			Integer versionId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
			Long profileId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("profile_id");		
			profileId   = (profileId == 0L) ? null : profileId;
			versionId   = (versionId == 0 ) ? null : versionId;
			// The result is discarded, but the call still throws JSONException when msg_body is
			// missing, so such a request fails with COM0014 before any association is made.
			jsonobject.getJSONObject("msg_body");
			
			HashSet<Long> profileIds = null;
			// A profile_id in the header wins, and PROFILE_IDS is then never read. For example,
			// profile_id 12 gives {12}. With no profile_id, a PROFILE_IDS of [3,4,3] becomes {3,4}
			// because the HashSet drops the duplicate.
			if(profileId != null){
				profileIds = new HashSet(Arrays.asList(jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id")));
			}else{
				profileIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(jsonobject.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));		
			}
		
			
						
			HashSet<Long> groupIds = new BSPUtil().parseGroupsFromJSON(jsonobject.getJSONObject("msg_body"));
			
			
			BSPProfileToGroupsDistributionHandler prof1 = new BSPProfileToGroupsDistributionHandler();
			
			// Association runs before any logging, so if this call throws, no action-log entry is
			// written.
			prof1.associateProfile(profileIds, versionId, groupIds);
			
			
			

			String sEventLogRemarksKey = "";
			JSONObject dataObject = new JSONObject();
			
			dataObject.put("customer_id",CustomerInfoUtil.getInstance().getCustomerId());
			// The set is copied into a list only so that its single element can be read by index.
			// HashSet order is not fixed, so the order of resources in the log entry can vary
			// between calls.
			List groupList = new ArrayList<Long>(groupIds);
			dataObject.put("resources", groupList);
			
			dataObject.put("event_id", 50052);
			dataObject.put("user_name", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			
			String resourceOrGroupName = null;
			// With exactly one group, the message is that group's resource name and the singular
			// remarks key is used. With any other count, the message is the count as text, so
			// groups {5,9} give "2" with the plural key, and an empty set gives "0".
			if (groupList.size() == 1) {
				resourceOrGroupName = ResourceDataProvider.getResourceName((Long)groupList.get(0));
				dataObject.put("message", resourceOrGroupName);
				sEventLogRemarksKey = "bmp.actionlog.profilemgmt.association_group_success";
			}
			else {
				resourceOrGroupName = String.valueOf(groupList.size());
				dataObject.put("message",resourceOrGroupName);
				sEventLogRemarksKey = "bmp.actionlog.profilemgmt.association_groups_success";
			}
				
			dataObject.put("remarks", sEventLogRemarksKey);
			// dataObject is reused for every entry and only profile_id is overwritten, so all
			// entries share the same resources, message and remarks.
			Iterator itr = profileIds.iterator();
			while(itr.hasNext())
			{
				Long profileID = (Long) itr.next();
				dataObject.put("profile_id", profileID);
				BMPProfileAssociateHandler.getInstance().addProfileActionEventLogEntry(dataObject);
			}
		} catch (SyMException e) {
			throw new HttpException(e.getErrorCode(), e.getMessage());
		} catch (JSONException e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		} catch (Exception e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		}
		
	}
	/**
	 * Throws 404 unless every id names a profile that is not in the trash, then throws 400 if the
	 * found profiles span more than one platform. The other single-profile methods call it with a
	 * one-element set before they read or change a profile.
	 */
	public void validateIfProfileFound(HashSet<Long> ids){
		try{
			
			// The count of matching non-trashed Profile rows must equal the set size, and the set
			// has no duplicates. For example, {3,8} with profile 8 trashed counts 1 against a size
			// of 2, which gives 404. The message is singular only when exactly one id was asked
			// for.
			if(DBUtil.getRecordActualCount("Profile", "PROFILE_ID", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), ids.toArray(new Long[ids.size()]), 8).and(new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"),false, 0))) != ids.size()){			
				throw new HttpException(404,(ids.size() == 1) ? I18N.getMsg("bmp.profiles.profileNotFound") : I18N.getMsg("bmp.profiles.profilesNotFound")); 
			}
			
			// This runs only after the existence check has passed. Two distinct PLATFORM_TYPE
			// values among the profiles give 400, so a mixed batch is rejected as a whole.
			List<Integer> platformList = DBUtil.getDistinctColumnValue("Profile", "PLATFORM_TYPE", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), ids.toArray(new Long[ids.size()]), 8).and(new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"),false, 0)));
			
			if(platformList.size()>1){ throw new HttpException(400,I18N.getMsg("bmp.profiles.platformNotSame"));}
			
		}
		catch(HttpException ex)
		{
			// An HttpException is logged and rethrown unchanged. Any other failure, such as a
			// database error, is logged and becomes a 500 with a null message.
			Logger.getLogger("BMPProfileAPILogger").log(Level.SEVERE, null, ex);
			throw ex;
		}
		catch(Exception ex)
		{
			Logger.getLogger("BMPProfileAPILogger").log(Level.SEVERE, null, ex);
			throw new HttpException(500,null);
		}
		
	}


	/**
	 * The JSON array is turned into a set first, so [7,7] expects exactly one Sites row. Any
	 * mismatch in the count throws BSP_COM0022. Database errors propagate through the declared
	 * Exception.
	 */
	public void validateSiteId(JSONArray jsonarray) throws Exception{
		
		HashSet<Long> ids = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(jsonarray));
		if(DBUtil.getRecordActualCount("Sites", "SITE_ID", new Criteria(Column.getColumn("Sites", "SITE_ID"), ids.toArray(new Long[ids.size()]), 8)) != ids.size()){			
			throw new APIHTTPException("BSP_COM0022", new Object[0]);
		}
		
	}
	
	/**
	 * Mirrors associateProfilesToGroups with the same parsing, exception mapping and one log entry
	 * per profile. It calls disassociateProfile instead, and it logs event 50053 with the
	 * dis_association remarks keys.
	 */
	public void disassociateProfilesToGroups(JSONObject jsonobject) throws HttpException 
	{
		try {
			
			Integer versionId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
			Long profileId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("profile_id");		
			profileId   = (profileId == 0L) ? null : profileId;
			versionId   = (versionId == 0 ) ? null : versionId;
			jsonobject.getJSONObject("msg_body");
			
			HashSet<Long> profileIds = null;
			if(profileId != null){
				profileIds = new HashSet(Arrays.asList(jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id")));
			}else{
				profileIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(jsonobject.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));		
			}
			
			HashSet<Long> groupIds = new BSPUtil().parseGroupsFromJSON(jsonobject.getJSONObject("msg_body"));
			
			BSPProfileToGroupsDistributionHandler bspprof = new BSPProfileToGroupsDistributionHandler();
			
			bspprof.disassociateProfile(profileIds, versionId, groupIds);
			
			String sEventLogRemarksKey = "";
			JSONObject dataObject = new JSONObject();
			
			dataObject.put("customer_id",CustomerInfoUtil.getInstance().getCustomerId());
			List groupList = new ArrayList<Long>(groupIds);
			dataObject.put("resources", groupList);
			
			dataObject.put("event_id", 50053);
			dataObject.put("user_name", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			
			String resourceOrGroupName = null;
			if (groupList.size() == 1) {
				resourceOrGroupName = ResourceDataProvider.getResourceName((Long)groupList.get(0));
				dataObject.put("message", resourceOrGroupName);
				sEventLogRemarksKey = "bmp.actionlog.profilemgmt.dis_association_group_success";
			}
			else {
				resourceOrGroupName = String.valueOf(groupList.size());
				dataObject.put("message",resourceOrGroupName);
				sEventLogRemarksKey = "bmp.actionlog.profilemgmt.dis_association_groups_success";
			}
				
			dataObject.put("remarks", sEventLogRemarksKey);
			Iterator itr = profileIds.iterator();
			while(itr.hasNext())
			{
				Long profileID = (Long) itr.next();
				dataObject.put("profile_id", profileID);
				BMPProfileAssociateHandler.getInstance().addProfileActionEventLogEntry(dataObject);
			}
		} catch (SyMException e) {
			
			 throw new HttpException(e.getErrorCode(), e.getMessage());
		} catch (JSONException e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		} catch (Exception e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		}
		
	}
	/**
	 * Builds one SelectQuery from the request filters and runs it twice on the same object. The
	 * first pass counts matching profiles for the paging block, and the second reads one page of
	 * rows. It returns {"paging": ..., "profiles": [...]}, and the device and group listings reuse
	 * it by putting a prepared criteria into filters.
	 */
	public JSONObject getProfilesList(JSONObject dataObject) throws JSONException, SQLException {

		// filters is required. Without it getJSONObject throws JSONException, which this method
		// declares, before any query is run.
		JSONObject outerJSON = dataObject.getJSONObject("msg_header").getJSONObject("filters");
	
		JSONObject json = new JSONObject();
		PagingUtil paging = APIUtil.getNewInstance().getPagingParams(dataObject);
		
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Profile"));
		
        // The joins reach CollectionStatus, which the published filter and the status column use.
        // The count below counts distinct PROFILE_ID values so that extra joined rows do not
        // inflate the total.
        selectQuery.addJoin(new Join("Profile", "ProfileToCollection",new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" }, 2));
		selectQuery.addJoin(new Join("ProfileToCollection", "CollectionStatus", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
		selectQuery.addJoin(new Join("ProfileToCollection", "RecentProfileToColln", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
		// Trashed profiles are never listed. Every later filter is ANDed onto this base condition.
		Criteria cr=new Criteria(new Column("Profile","IS_MOVED_TO_TRASH") ,false ,0 );
		// A caller that picks the profile types itself (the extension list) is not limited to the others.
		Object typeCriteria = outerJSON.opt("criteria");
		// The default PROFILE_TYPE exclusion is skipped only when filters.criteria is a Criteria
		// on the PROFILE_TYPE column itself. The device and group listings pass a PROFILE_ID
		// criteria, so the exclusion still applies to them.
		if (!(typeCriteria instanceof Criteria && ((Criteria) typeCriteria).getColumn() != null && "PROFILE_TYPE".equals(((Criteria) typeCriteria).getColumn().getColumnName()))) {
			cr = cr.and(new Criteria(new Column("Profile", "PROFILE_TYPE"), BMPProfileConstant.BSP_DEFAULT_PROFILE_EXCLUDE, 9));
		}
		if(outerJSON.has("search"))
		{		
			// search is applied to PROFILE_NAME using the request value exactly as sent, with no
			// trimming or escaping in this method.
			cr=cr.and(new Criteria(new Column("Profile","PROFILE_NAME"),outerJSON.get("search"),12,false));

					
		}

		// Only the presence of published is tested, so even "published": false limits the list to
		// collections whose status is 110. publishProfile treats that status as already published.
		if(outerJSON.has("published"))
		{	
			if (cr != null){
				cr = cr.and(new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), Integer.valueOf(110), 0));
			}
			else{
				cr = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), Integer.valueOf(110), 0);
			}
			
		}
		
		// type is a comma-separated string. For example, "1,3" gives ["1","3"], and the values go
		// into the condition as strings, not numbers.
		if(outerJSON.has("type"))
		{
			String str = outerJSON.getString("type");
	        String []arr = str.split(",");
			if (cr != null)
			{
				cr = cr.and(new Criteria(new Column("Profile","PROFILE_TYPE") ,arr ,8 ));
			}
			else
				cr = new Criteria(new Column("Profile","PROFILE_TYPE") ,arr ,8 );
		}
		
		// At this point criteria must hold a Criteria object, as getProfileListForDevice and
		// getProfileListForGroup put there. Any other value fails the cast before the try block is
		// entered.
		if(outerJSON.has("criteria"))
		{
		   cr = cr.and((Criteria)outerJSON.get("criteria"));
		}	
		Connection con = null;
		
		JSONArray selectedProfileArray = new JSONArray();
		JSONObject returnJSON = new JSONObject();
		DataSet ds = null;
		try
		{
		if (cr != null)
		{
			// One more PROFILE_TYPE condition, against 64000, is ANDed on last, so it applies to
			// every listing whatever filters were sent.
			cr = cr.and(new Criteria(new Column("Profile", "PROFILE_TYPE"), Integer.valueOf(64000), 5));
			selectQuery.setCriteria(cr);
		}
		
		// In the first pass the query selects only a distinct count of PROFILE_ID, so the total
		// reflects every filter above without fetching rows.
		selectQuery.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID").distinct().count());
		
	    int count = DBUtil.getRecordCount(selectQuery);
	    
	    // A zero count leaves the paging key out entirely, while profiles is still returned as an
	    // empty array. A null paging JSON is also left out.
	    if(count!= 0){
	      returnJSON = paging.getPagingJSON(count);
	     
	      if (returnJSON !=null)
	      {
	        json.put("paging", returnJSON);
	      }
	    }
		// The second pass reuses the same query: the count column is swapped for the row columns,
		// so both passes share the same joins and criteria.
		selectQuery.removeSelectColumn(Column.getColumn("Profile", "PROFILE_ID").distinct().count());
        selectQuery.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("Profile", "PROFILE_NAME"));
		selectQuery.addSelectColumn(Column.getColumn("Profile", "PROFILE_TYPE"));
		selectQuery.addSelectColumn(Column.getColumn("CollectionStatus", "PROFILE_COLLECTION_STATUS"));
		
		// Range applies the page window taken from the request. Sorting on PROFILE_ID keeps the
		// content of each page the same between calls.
		selectQuery.setRange(new Range(paging.getStartIndex(), paging.getLimit()));
		selectQuery.addSortColumn(new SortColumn("Profile", "PROFILE_ID", true));
		
		RelationalAPI rapi = RelationalAPI.getInstance();
		con = rapi.getConnection();
		ds = rapi.executeQuery(selectQuery, con);
		// Each result row becomes one entry with lower-case keys, in the order the sorted page
		// returns them.
		while (ds.next()) {
			JSONObject jobj1 = new JSONObject();
			jobj1.put("profileid",ds.getValue("PROFILE_ID"));
			jobj1.put("profilename",ds.getValue("PROFILE_NAME"));
			jobj1.put("profiletype",ds.getValue("PROFILE_TYPE"));
			jobj1.put("profilestatus",ds.getValue("PROFILE_COLLECTION_STATUS"));
			selectedProfileArray.put(jobj1);
		}
		
		json.put("profiles",selectedProfileArray);
		}
		catch(Exception ex)
		{
			throw new HttpException(500, ex.getMessage());
		}
		finally{
			// Runs even when the query fails, so the data set and connection are always handed to
			// closeDataSetAndConnection. The failure itself reaches the caller as a 500 carrying
			// the exception message.
			new BSPUtil().closeDataSetAndConnection(ds, con);
		}
		
		return json;
	}
	
	/**
	 * Collects the ids of the profiles recorded for one device, turns them into a PROFILE_ID
	 * criteria, and then delegates to getProfilesList for filtering, paging and output. The
	 * caller's filters object is changed as a side effect.
	 */
	public JSONObject getProfileListForDevice(JSONObject msgBody) throws JSONException, SQLException
	{
		SelectQuery sq = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
        sq.addSelectColumn(new Column("RecentProfileForResource", "PROFILE_ID"));
        // optLong yields 0 for a missing device_id, and the boxed value is never null. The
        // RESOURCE_ID condition is therefore always set, and a request without an id matches
        // resource 0.
        Long device_id = msgBody.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("device_id");
        if (device_id != null)
        	sq.setCriteria(new Criteria(new Column("RecentProfileForResource", "RESOURCE_ID"), device_id, 0));
        List profileList = new ArrayList();
        Connection con = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        con = rapi.getConnection();
        try
        {
            // The data set is closed inside the try and the connection in finally, where any error
            // from closing is ignored. A query failure becomes a 500 carrying the exception
            // message.
            DataSet ds = rapi.executeQuery(sq, con);
            while (ds.next()) {
                profileList.add(ds.getValue("PROFILE_ID"));
            }
            ds.close();
        }
        catch (Exception ex)
        {
            throw new HttpException(500, ex.getMessage());
        }
        finally
        {
            try
            {
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception e) {}
        }
        Criteria resultCriteria = null;
        // The string filter is read here, before the put below replaces it with a Criteria object.
        // It defaults to "dissociate", so any value other than "associate" (compared
        // case-insensitively) takes the else branch.
        String criteria = msgBody.getJSONObject("msg_header").getJSONObject("filters").optString("criteria", "dissociate");
        // "associate" lists the profiles not yet on the device, otherwise the ones already on it
        if (criteria.equalsIgnoreCase("associate")) {
        	resultCriteria = new Criteria(new Column("Profile", "PROFILE_ID"), profileList.toArray(), 9);
        } else {
    		resultCriteria = new Criteria(new Column("Profile", "PROFILE_ID"), profileList.toArray(), 8);
    	}
        // These puts change the caller's filters object. published restricts the list to published
        // collections, and criteria carries the id condition into getProfilesList. Since that
        // condition is on PROFILE_ID, the default type exclusion there stays in force.
        msgBody.getJSONObject("msg_header").getJSONObject("filters").put("published", Boolean.valueOf(true));
        msgBody.getJSONObject("msg_header").getJSONObject("filters").put("criteria", resultCriteria);
        return getProfilesList(msgBody);
    }

    /**
     * Follows the same flow as getProfileListForDevice, but takes the ids from
     * RecentProfileForGroup for group_id. A missing group_id likewise becomes 0 and matches group
     * 0, and the caller's filters are changed in the same way.
     */
    public JSONObject getProfileListForGroup(JSONObject msgBody) throws JSONException, SQLException {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("RecentProfileForGroup"));
        sq.addSelectColumn(new Column("RecentProfileForGroup", "PROFILE_ID"));
        Long group_id = msgBody.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("group_id");
        if (group_id != null)
        	sq.setCriteria(new Criteria(new Column("RecentProfileForGroup", "GROUP_ID"), group_id, 0));
        List profileList = new ArrayList();
        Connection con = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        con = rapi.getConnection();
        try
        {
            DataSet ds = rapi.executeQuery(sq, con);
            while (ds.next()) {
                profileList.add(ds.getValue("PROFILE_ID"));
            }
            ds.close();
        }
        catch (Exception ex)
        {
            throw new HttpException(500, ex.getMessage());
        }
        finally
        {
            try
            {
                if (con != null) {
                    con.close();
                }
            }
            catch (Exception e) {}
        }
        Criteria resultCriteria = null;
        String criteria = msgBody.getJSONObject("msg_header").getJSONObject("filters").optString("criteria", "dissociate");
        if (criteria.equalsIgnoreCase("associate")) {
        	resultCriteria = new Criteria(new Column("Profile", "PROFILE_ID"), profileList.toArray(), 9);
        } else {
    		resultCriteria = new Criteria(new Column("Profile", "PROFILE_ID"), profileList.toArray(), 8);
    	}
        msgBody.getJSONObject("msg_header").getJSONObject("filters").put("published", Boolean.valueOf(true));
        msgBody.getJSONObject("msg_header").getJSONObject("filters").put("criteria", resultCriteria);
        return getProfilesList(msgBody);
    }

    /**
     * Counts one profile's target resources per CollnToResources status, along with its associated
     * devices and groups. It also reads the profile's times and its latest version. Every query
     * shares a single connection, which is closed in finally.
     */
    public JSONObject getProfileSummary(JSONObject msgBody) throws JSONException, SQLException {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
        // sq joins RecentProfileForResource to the matching CollnToResources row on both
        // collection and resource, and to ManagedResourceBsp so that counts can be limited by
        // managed state.
        sq.addJoin(new Join("RecentProfileForResource", "CollnToResources", new String[] 
    {"COLLECTION_ID", "RESOURCE_ID" }, new String[] { "COLLECTION_ID", "RESOURCE_ID" }, 2));
        
        sq.addJoin(new Join("RecentProfileForResource", "ManagedResourceBsp", new String[] 
        {"RESOURCE_ID"}, new String[] { "MANAGED_RESOURCE_ID" }, 2));
        
        
        // These are separate queries for the group count, the device count and the Profile row,
        // each keyed on the same profile id.
        SelectQuery associatedGroups = new SelectQueryImpl(Table.getTable("RecentProfileForGroup"));
        SelectQuery associatedDevices = new SelectQueryImpl(Table.getTable("RecentProfileForResource"));
        associatedDevices.addJoin(new Join("RecentProfileForResource", "ManagedResourceBsp", new String[]
        {"RESOURCE_ID"}, new String[] { "MANAGED_RESOURCE_ID" }, 2));
        
        
        // A missing profile_id gives 0, so every count is then taken for profile 0.
        Long profileID = msgBody.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("profile_id");
        SelectQuery profile = new SelectQueryImpl(Table.getTable("Profile"));

        // res limits the counted resources to rows with INSTALLATION_STATUS 22 and MANAGED_STATUS
        // 61. The target counts and associated_devices use it; associated_groups does not.
        Criteria res = new Criteria(new Column("ManagedResourceBsp", "INSTALLATION_STATUS"), Integer.valueOf(22), 0)
        .and(new Criteria(new Column("ManagedResourceBsp", "MANAGED_STATUS"), Integer.valueOf(61), 0));
        Criteria cr = new Criteria(new Column("RecentProfileForResource", "PROFILE_ID"), profileID, 0).and(res);
        Criteria cr1 = new Criteria(new Column("RecentProfileForResource", "PROFILE_ID"), profileID, 0);
        Criteria cr2 = new Criteria(new Column("RecentProfileForGroup", "PROFILE_ID"), profileID, 0);
        Criteria prof = new Criteria(new Column("Profile", "PROFILE_ID"), profileID, 0);
        profile.setCriteria(prof);
        associatedDevices.setCriteria(cr1.and(res));
        associatedGroups.setCriteria(cr2);

        // Each bucket in the summary is one CollnToResources.STATUS value, and each is ANDed with
        // cr in turn below.
        Criteria yetToAplly = new Criteria(new Column("CollnToResources", "STATUS"), Integer.valueOf(12), 0);
        Criteria applied = new Criteria(new Column("CollnToResources", "STATUS"), Integer.valueOf(6), 0);
        Criteria failed = new Criteria(new Column("CollnToResources", "STATUS"), Integer.valueOf(7), 0);
        Criteria inprogress = new Criteria(new Column("CollnToResources", "STATUS"), Integer.valueOf(3), 0);
        Criteria notificationSent = new Criteria(new Column("CollnToResources", "STATUS"), Integer.valueOf(18), 0);
        Criteria notApplicable = new Criteria(new Column("CollnToResources", "STATUS"), Integer.valueOf(8), 0);
        
        Criteria incomplete = new Criteria(new Column("CollnToResources", "STATUS"), Integer.valueOf(9), 0);
        
        sq.setCriteria(cr);
        Connection con = null;
        DataSet ds = null;
        JSONObject profileSummary = new JSONObject();
        try
        {
            sq.setCriteria(cr);
            // The count is over distinct RESOURCE_ID values, so a resource with several matching
            // rows counts once. Every later run reads it through the COUNT alias.
            Column alltarget = new Column("CollnToResources", "RESOURCE_ID").distinct().count();
            alltarget.setColumnAlias("COUNT");
            sq.addSelectColumn(alltarget);
            
            profile.addSelectColumn(new Column("Profile", "*"));
            
            RelationalAPI rapi = RelationalAPI.getInstance();
            con = rapi.getConnection();
            ds = rapi.executeQuery(sq, con);
            // The count query normally returns one row. The key is added only when a row comes
            // back.
            if (ds.next()) {
                profileSummary.put("all_target", ds.getValue("COUNT"));
            }
            ds.close();
            // appliedsq and the aliases after it are the same object as sq, so each setCriteria
            // replaces the one before it. all_target must run first, while sq still holds only cr.
            // Each later bucket counts cr plus one status; for example, applied_target uses STATUS
            // 6.
            SelectQuery appliedsq = sq;
            appliedsq.setCriteria(applied.and(cr));
            ds = rapi.executeQuery(appliedsq, con);
            if (ds.next()) {
                profileSummary.put("applied_target", ds.getValue("COUNT"));
            }
            ds.close();
            
            SelectQuery yettoapply = sq;
            yettoapply.setCriteria(yetToAplly.and(cr));
            ds = rapi.executeQuery(yettoapply, con);
            if (ds.next()) {
                profileSummary.put("yet_to_apply", ds.getValue("COUNT"));
            }
            ds.close();
            
            SelectQuery failedSq = sq;
            failedSq.setCriteria(failed.and(cr));
            ds = rapi.executeQuery(failedSq, con);
            if (ds.next()) {
                profileSummary.put("failed", ds.getValue("COUNT"));
            }
            ds.close();
            
            SelectQuery notificationSentSq = sq;
            notificationSentSq.setCriteria(notificationSent.and(cr));
            ds = rapi.executeQuery(notificationSentSq, con);
            if (ds.next()) {
                profileSummary.put("notification_sent", ds.getValue("COUNT"));
            }
            ds.close();
            
            SelectQuery notApplicableSq = sq;
            notApplicableSq.setCriteria(notApplicable.and(cr));
            ds = rapi.executeQuery(notApplicableSq, con);
            if (ds.next()) {
                profileSummary.put("not_applicable", ds.getValue("COUNT"));
            }
            ds.close();
            
            SelectQuery inProgress = sq;
            inProgress.setCriteria(inprogress.and(cr));
            ds = rapi.executeQuery(inProgress, con);
            if (ds.next()) {
                profileSummary.put("inprogress", ds.getValue("COUNT"));
            }
            ds.close();
            
            SelectQuery inComplete = sq;
            inComplete.setCriteria(incomplete.and(cr));
            ds = rapi.executeQuery(inComplete, con);
            
            if (ds.next()) {
                profileSummary.put("incomplete", ds.getValue("COUNT"));
            }
            ds.close();
            
            
            // These two counts are not distinct, so every matching row in the recent-profile table
            // counts once.
            Column asgrp = new Column("RecentProfileForGroup", "PROFILE_ID").count();
            asgrp.setColumnAlias("COUNT");
            associatedGroups.addSelectColumn(asgrp);
            
            Column asdv = new Column("RecentProfileForResource", "PROFILE_ID").count();
            asdv.setColumnAlias("COUNT");
            associatedDevices.addSelectColumn(asdv);
            
            ds = rapi.executeQuery(associatedDevices, con);
            if (ds.next()) {
                profileSummary.put("associated_devices", ds.getValue("COUNT"));
            }
            ds.close();
            ds = rapi.executeQuery(associatedGroups, con);
            if (ds.next()) {
                profileSummary.put("associated_groups", ds.getValue("COUNT"));
            }
            ds.close();
            // The Profile query selects every column. CREATION_TIME and LAST_MODIFIED_TIME are
            // formatted with BMPDefaults.defaultTimeFormat, and a missing row leaves both keys
            // out.
            ds = rapi.executeQuery(profile, con);
            if (ds.next()) 
            {
                profileSummary.put("created_time", DateTimeUtil.longdateToString(((Long) ds.getValue("CREATION_TIME")).longValue(), BMPDefaults.defaultTimeFormat));
                profileSummary.put("modified_time", DateTimeUtil.longdateToString(((Long) ds.getValue("LAST_MODIFIED_TIME")).longValue(), BMPDefaults.defaultTimeFormat));
            }
            // latest_version is the highest PROFILE_VERSION stored for the profile. The cast
            // expects DBUtil to return an Integer.
            profileSummary.put("latest_version", (Integer)DBUtil.getMaxOfValue("ProfileToCollection", "PROFILE_VERSION", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileID, 0)));
        }
        catch (Exception ex)
        {
            throw new HttpException(500, ex.getMessage());
        }
        finally {
            new BSPUtil().closeDataSetAndConnection(ds, con);
        }
        return profileSummary;
    }

    /**
     * Counts non-trashed profiles in total and those whose recent collection has status 110, then
     * reports draft as the difference. A single query object is run twice with different criteria
     * on one connection.
     */
    public JSONObject getOverallProfileStatus(JSONObject msgBody)
            throws JSONException, SQLException
    {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));
        sq.addJoin(new Join("Profile", "RecentProfileToColln",
                new String[] { "PROFILE_ID" }, new String[] { "PROFILE_ID" },
                2));
        sq.addJoin(new Join("RecentProfileToColln", "CollectionStatus",
                new String[] { "COLLECTION_ID" },
                new String[] { "COLLECTION_ID" }, 2));

        Criteria notDeleted = new Criteria(
                new Column("Profile", "IS_MOVED_TO_TRASH"), Boolean.valueOf(false), 0);
        // The count is over CollectionStatus.STATUS rows reached through each profile's recent
        // collection.
        Column profilecount = new Column("CollectionStatus", "STATUS").count();

        Criteria criteria = new Criteria(
                new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"),
                Integer.valueOf(110), 0);
        
        // A PROFILE_TYPE condition against 11 is ANDed into both runs, so the total and published
        // counts cover the same set of profiles.
        Criteria excludeOtherConfigProfile = new Criteria(new Column("Profile", "PROFILE_TYPE"),
    			Integer.valueOf(11), 1);
        
        profilecount.setColumnAlias("COUNT");
        sq.addSelectColumn(profilecount);
        // This criteria is replaced before the first run, so the effective criteria are the ones
        // set inside the try.
        sq.setCriteria(notDeleted);
        JSONObject profileSummary = new JSONObject();

        Connection con = null;
        RelationalAPI rapi = RelationalAPI.getInstance();
        int total = 0;
        int pubcount = 0;
        DataSet ds = null;
        try {
            con = rapi.getConnection();
            
            sq.setCriteria(notDeleted.and(excludeOtherConfigProfile));
            ds = rapi.executeQuery(sq, con);

            // If no row comes back, total stays 0 and the total_count key is left out.
            if (ds.next()) {
                total = (Integer) ds.getValue("COUNT");
                profileSummary.put("total_count", total);
                ds.close();
            }
            
            sq.setCriteria(criteria.and(notDeleted).and(excludeOtherConfigProfile));
            ds = rapi.executeQuery(sq, con);

            if (ds.next()) {
                pubcount = (Integer) ds.getValue("COUNT");
                profileSummary.put("published_count", pubcount);
                ds.close();
            }
            
            // draft is derived from the two counts: for example, a total of 10 with 7 published
            // gives draft 3.
            profileSummary.put("draft", total - pubcount);
        } catch (Exception ex) {
            throw new HttpException(500, ex.getMessage());
        } finally {
            if (con != null)
                con.close();
        }

        return profileSummary;
    }
    /**
     * Converts a configuration DataObject into JSON keyed by config label. For each config id in
     * ConfigRetriever.tablemapper whose table appears in the DataObject, it creates that config's
     * form bean by reflection and stores the bean's output under the label.
     */
    private JSONObject DOToJSON(DataObject dO) throws Exception{
    	
            JSONObject JSONtoSend =  new JSONObject();
            ConfigRetriever.getInstance();
            Iterator keyIterator = ConfigRetriever.tablemapper.keySet().iterator();
            
            while(keyIterator.hasNext()){
            	
            	JSONObject table = new JSONObject();
            	Object key = keyIterator.next();
            	String tablename = (String) ConfigRetriever.tablemapper.get(key);
    		    if(dO.containsTable(tablename)){
    		    	// The class named for the config id is loaded and instantiated for each table
    		    	// found, and it must be a BMPDefaultFormBean. The result holds one key for
    		    	// each config whose table is present.
    		    	BMPDefaultFormBean bean = (BMPDefaultFormBean) (Class.forName(ConfigRetriever.getBeanName((Integer) key))).newInstance();
    		    	
    		        table = bean.DOToJSONObject(dO, (Integer)key);
    		        JSONtoSend.put(BMPConfigUtil.getConfigLabel((Integer)key), table);
    		    }

            
            }
		return JSONtoSend;
    	
    }
    
    /**
     * Returns {"payloads": [...]} for one payload of one profile. The list holds at most one
     * entry: the converted configuration found under the payload's label.
     */
    public JSONObject getPayload(JSONObject jsonObject)
    {
    	JSONObject returnObject = new JSONObject();
    	try{
    		Long profile_id = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
    		// The collection id is looked up before validation. validateIfProfileFound then throws
    		// 404 for a missing or trashed profile.
    		Long collection_id = BSPProfileHandler.getRecentProfileCollectionID(profile_id);
        	Long config_data_item_id = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("payload_id");
        	HashSet<Long> idset = new HashSet<Long>();
        	idset.add(profile_id);
    		validateIfProfileFound(idset);
    		JSONObject configDetails = BMPProfileConfigHandler.getConfigDetailsForConfigDataItem(config_data_item_id);
    		// An empty details object means the payload id is unknown. The resulting 404 reaches
    		// the caller unchanged through the HttpException catch.
    		if(configDetails.length()==0)
    	    {
    	    	throw new HttpException(404,"Payload not found");
    	    }
    		String label = configDetails.getString("LABEL");
    		JSONArray payloadArray = new JSONArray();
    		// When there is no recent collection, the method returns {"payloads": []}.
    		if(collection_id!=null)
        	{
        		DataObject DO = BMPConfigUtil.getConfigDataItemsDO(configDetails.getInt("CONFIG_ID"), config_data_item_id);
    			JSONObject payloadJson = DOToJSON(DO);
    			// Only the entry under this payload's label is kept. Its CONFIG_ID and
    			// CONFIG_DATA_ITEM_ID are renamed to payload_type and payload_id, CONFIG_TYPE is
    			// removed and Config_label is added.
    			if(payloadJson.has(label))
    			{
    				JSONObject json = payloadJson.getJSONObject(label);
    				if(json.has("CONFIG_ID"))
    				{
    					JSONUtil.renameKey(json, "CONFIG_ID", "payload_type");
    				}
    				if(json.has("CONFIG_DATA_ITEM_ID"))
    				{
    					JSONUtil.renameKey(json, "CONFIG_DATA_ITEM_ID", "payload_id");
    				}
    				if(json.has("CONFIG_TYPE"))
    				{
    					json.remove("CONFIG_TYPE");
    				}
    				json.put("Config_label", label);
    				payloadArray.put(json);
    			}
    			
	    	 }
	    	returnObject.put("payloads",payloadArray);
    		
    	}
    	catch (SyMException e) {
    		// A SyMException keeps its error code. JSON errors and any other exception become
    		// COM0014, and the latter is logged first.
    		throw new HttpException(e.getErrorCode(), e.getMessage());
    	} catch (JSONException e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in getting payload details", e);
			throw new APIHTTPException("COM0014", new Object[0]);
		} 
    	return returnObject;
    }
    /**
     * Saves new content for an existing payload through addOrModifyConfiguration, then returns the
     * stored payload by calling getPayload with the same request.
     */
    public JSONObject modifyPayload(JSONObject jsonObject)
    {
    	try{
    		Long profile_id = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
    		Long collection_id = BSPProfileHandler.getRecentProfileCollectionID(profile_id);
    		// The collection id is written into the caller's header. getPayload later derives it
    		// again from profile_id.
    		jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").put("collection_id", collection_id);
        	Long config_data_item_id = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("payload_id");
        	
    		JSONObject msgBody = jsonObject.getJSONObject("msg_body");
    			
        	HashSet<Long> idset = new HashSet<Long>();
        	idset.add(profile_id);
    		validateIfProfileFound(idset);
    		// A recent collection with status 110 cannot be edited and gets 409. If the status
    		// lookup returns null, the unboxing throws and the request ends as COM0014.
    		int status = (Integer) DBUtil.getValueFromDB("CollectionStatus","COLLECTION_ID" , collection_id,"PROFILE_COLLECTION_STATUS");
        	
	    	if(status == 110)
	    	{
	    		throw new HttpException(409,I18N.getMsg("bmp.profile.modifyFailed"));
	    	}
            // A details object without LABEL throws JSONException here, which becomes COM0014.
            JSONObject configDetails = BMPProfileConfigHandler.getConfigDetailsForConfigDataItem(config_data_item_id);
			JSONObject tempJSON = msgBody;	    				
			String configLabel = configDetails.getString("LABEL");	    	
	    	JSONObject jsonToSend = new JSONObject();
	    	
	    	jsonToSend.put("CURRENT_CONFIG", configLabel);
	    	jsonToSend.put("CONFIG_NAME", configLabel);
	    	jsonToSend.put("CONFIG_ID", configDetails.getInt("CONFIG_ID"));
	    	jsonToSend.put("COLLECTION_ID", collection_id);
	    	jsonToSend.put("APP_CONFIG", false);
	    	
            String beanName = ConfigRetriever.getInstance().getBeanName(configDetails.getInt("CONFIG_ID"));
	    	
	    	// PAYLOADS from msg_body is filled in place with the bean name, table name, config
	    	// fields and the header's payload id, then nested under the label in jsonToSend.
	    	JSONObject PayloadJSON = tempJSON.getJSONObject("PAYLOADS");
	    	
	    	PayloadJSON.put("BEAN_NAME", beanName); 
	    	
	    	PayloadJSON.put("CURRENT_CONFIG", configLabel);
	    	PayloadJSON.put("CONFIG_ID", configDetails.getInt("CONFIG_ID"));
	    	PayloadJSON.put("CONFIG_NAME", configLabel);
	    	PayloadJSON.put("CONFIG_TYPE", Integer.valueOf(3));
            PayloadJSON.put("TABLE_NAME", ConfigRetriever.getInstance().tablemapper.get(Integer.valueOf(configDetails.getInt("CONFIG_ID"))));
            PayloadJSON.put("CONFIG_DATA_ITEM_ID", config_data_item_id);
	    	jsonToSend.put(configLabel, PayloadJSON);
	    	BMPProfileConfigHandler.addOrModifyConfiguration(jsonToSend);
    	   
    	}
    	catch (SyMException e) {
			throw new HttpException(e.getErrorCode(), e.getMessage());
		} catch (JSONException e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in modifying payload details", e);
			throw new APIHTTPException("COM0014", new Object[0]);
		}
    	
    	// This runs only after a successful save. The request still holds profile_id and
    	// payload_id, so the response shows the stored payload.
    	return getPayload(jsonObject);
    	
    }
    /**
     * Returns the profile's bean map as JSON, adds latest_version and latest_published_version,
     * and flattens every configuration of its collection into one payloads array. Payload keys use
     * the same renames as getPayload.
     */
    public JSONObject getProfile(JSONObject jsonobject)
    {
    	JSONObject returnObject =  new JSONObject();
    	try {
    		Long profileId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
    		HashSet<Long> idset = new HashSet<Long>();
    		idset.add(profileId);
    		validateIfProfileFound(idset);
    		returnObject = JSONUtil.mapToJSON( BSPProfileHandler.getProfileBeanMap(profileId, (Long)null));
    		Integer latest_version = (Integer) DBUtil.getMaxOfValue("ProfileToCollection", "PROFILE_VERSION", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileId, 0));
    	    Integer latest_published_version = null;    		
    	    // Any failure in this lookup, such as an empty list of published collections, is
    	    // ignored and leaves the value null, which is shown as "--". A null latest_version is
    	    // shown as 1.
    	    try{
    	    	latest_published_version = (Integer) ((Properties)BMPProfileUtil.getInstance().getPublishedCollectionDetailsForProfile(new Long[] {profileId}).get(0)).get("PROFILE_VERSION");
    	    }
    	    	catch(Exception ex){}
    	    	returnObject.put("latest_version", (latest_version == null) ? 1 : latest_version);
    	    	returnObject.put("latest_published_version", (latest_published_version == null) ? "--" : latest_published_version);
    	    
	    	JSONArray payloadArray = new JSONArray();
	    	// COLLECTION_ID must be in the bean map, or getLong throws JSONException, which gives
	    	// COM0014.
	    	Long collection_id = returnObject.getLong("COLLECTION_ID");
	    	if(collection_id!=null)
	    	{		
	    		// Each configuration DataObject can yield several labelled entries. Every entry
	    		// gets CONFIG_NAME set to its label, goes through the same key renames, and is
	    		// added to one flat array.
	    		List<DataObject> DOList = BMPConfigUtil.getConfigurations(collection_id);
	            Iterator<DataObject> DOIterator = DOList.iterator();
	            
	            while(DOIterator.hasNext())
	            {
	            	DataObject DO = DOIterator.next();
	    			JSONObject payloadJson = DOToJSON(DO);
	    		    Iterator<String> keyIterator = payloadJson.keys();
	    			
	    		    while(keyIterator.hasNext())
	    		    {
	    		    	String key = keyIterator.next();
	    		    	JSONObject json = payloadJson.getJSONObject(key);
	    		    	json.put("CONFIG_NAME", key);
	    		    	if(json.has("CONFIG_ID"))
	    		    	{
	    		    		JSONUtil.renameKey(json, "CONFIG_ID", "payload_type");
	    		    	}
	    		    	if(json.has("CONFIG_DATA_ITEM_ID"))
	    		    	{
	    		    		JSONUtil.renameKey(json, "CONFIG_DATA_ITEM_ID", "payload_id");
	    		    	}
	    		    	if(json.has("CONFIG_TYPE"))
	    				{
	    					json.remove("CONFIG_TYPE");
	    				}
	    		    	payloadArray.put(json);
	    		    }
	    		    
	            }
	    	 }
	    	returnObject.put("payloads",payloadArray);
		}
		catch (SyMException e) {
			throw new HttpException(e.getErrorCode(), e.getMessage());
		} catch (JSONException e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		} catch (Exception e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		} 
    	return returnObject;
    }

     /**
      * Creates a profile and its first collection from msg_body, saves each entry of PAYLOADS as a
      * configuration, and returns the created profile through getProfile. PROFILE_ID is carried
      * into getProfile by a newly built request.
      */
     public JSONObject createProfile(JSONObject jsonspec)
    {
    	JSONObject returnObject =  new JSONObject();
    	try {
    		// msg_body is changed in place and passed on as jsonToSend. PROFILE_TYPE is required
    		// and is stored as a string.
    		JSONObject msgBody = jsonspec.getJSONObject("msg_body");
    		JSONObject jsonToSend = msgBody;
    		// SECURITY_TYPE is -1 unless PLATFORM_TYPE equals "ios" in any letter case, so the
    		// default "1" keeps -1.
    		String platform = jsonToSend.optString("PLATFORM_TYPE", "1");
    		jsonToSend.put("PROFILE_TYPE", String.valueOf(msgBody.get("PROFILE_TYPE")));
    		jsonToSend.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
    		jsonToSend.put("CREATED_BY", DMUserHandler.getDCUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
    		jsonToSend.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
    		
    		jsonToSend.put("SECURITY_TYPE", -1);
    		
    		if(platform.equalsIgnoreCase("ios"))
    		{
    			jsonToSend.put("SECURITY_TYPE", 1);
    		}
    		// SCOPE is copied from a lower-case scope key and defaults to 0.
    		jsonToSend.put("SCOPE", jsonToSend.optInt("scope", 0));
    		BMPProfileConfigHandler.addProfileCollection(jsonToSend);

    		// COLLECTION_ID here, and PROFILE_ID below, are read back from jsonToSend after
    		// addProfileCollection, so that handler must have written them. If either is missing,
    		// getLong fails and the request ends as COM0014.
    		Long collection_id = jsonToSend.getLong("COLLECTION_ID");
    		if(msgBody.has("PAYLOADS"))
    		{
	    		JSONObject tempJSON = msgBody.getJSONObject("PAYLOADS");
	    		Iterator<String> keyIterator = tempJSON.keys();
	    		
	    		// Each key in PAYLOADS is a config name. Its object gets that config's id, bean
	    		// name, table name and CONFIG_TYPE 3, and is saved in its own
	    		// addOrModifyConfiguration call.
	    		while(keyIterator.hasNext())
	    		{
	    			String configKey = keyIterator.next();
	    			JSONObject tempJSONToSend = new JSONObject();
	    			tempJSONToSend.put("CURRENT_CONFIG", configKey);
	    	    	tempJSONToSend.put("COLLECTION_ID", collection_id);
	    	    	tempJSONToSend.put("APP_CONFIG", false);
	    	    	JSONObject payloadJSON = tempJSON.getJSONObject(configKey);
	    	    	
	    	    	int config_id = ConfigRetriever.getConfigID(configKey);        	
	    			payloadJSON.put("CONFIG_ID", config_id);
	    			payloadJSON.put("CONFIG_NAME", configKey);
	    			payloadJSON.put("BEAN_NAME", ConfigRetriever.getBeanName(config_id));
	    			payloadJSON.put("TABLE_NAME", ConfigRetriever.tablemapper.get(Integer.valueOf(config_id)));
	    			payloadJSON.put("CONFIG_TYPE", Integer.valueOf(3));
	    			payloadJSON.put("CURRENT_CONFIG", configKey);    			
	    			// The object put here is the same payloadJSON that was just filled in.
	    			tempJSONToSend.put(configKey, tempJSON.getJSONObject(configKey));
	    			BMPProfileConfigHandler.addOrModifyConfiguration(tempJSONToSend);
	    			
	    		}
    		}
    		// A minimal request holding only the new profile_id is built so that getProfile
    		// returns the full created profile.
    		JSONObject resourceJSON = new JSONObject();
    		resourceJSON.put("profile_id", jsonToSend.getLong("PROFILE_ID"));
    		JSONObject finalJSON = new JSONObject();
    		finalJSON.put("resource_identifier", resourceJSON);
    		returnObject.put("msg_header",finalJSON);
	    		
		}
		catch (SyMException e) {
			throw new HttpException(e.getErrorCode(), e.getMessage());
		} catch (JSONException e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating profile", e);
			throw new APIHTTPException("COM0014", new Object[0]);
		}
    	return getProfile(returnObject);
    }
    /**
     * Publishes the profile's recent collection through BMPProfileConfigHandler.publishProfile,
     * after the profile is validated and the collection is checked as not yet published.
     */
    public void publishProfile(JSONObject profilesSpec) throws JSONException, Exception{
		
		Long profileId = profilesSpec.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
		HashSet<Long> idset = new HashSet<Long>();
		idset.add(profileId);
		validateIfProfileFound(idset);
		Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		JSONObject dataObj =  new JSONObject(); 
		dataObj.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
		// A second publish finds status 110 and gets 409.
		Long collection_id = BSPProfileHandler.getRecentProfileCollectionID(profileId);
		int status = (Integer) DBUtil.getValueFromDB("CollectionStatus","COLLECTION_ID" , collection_id,"PROFILE_COLLECTION_STATUS");
    	
    	if(status == 110)
    	{
    		throw new HttpException(409,"Profile already published.");
    	}
		dataObj.put("COLLECTION_ID", collection_id);
		dataObj.put("PROFILE_ID", profileId);
		dataObj.put("PLATFORM_TYPE", BMPProfileUtil.getInstance().getPlatformType(profileId));
		dataObj.put("APP_CONFIG", false);
		// A null login id falls back to 1 for LAST_MODIFIED_BY.
		if (loginId == null) {
			loginId = 1L;
		}
		dataObj.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(loginId));
		BMPProfileConfigHandler.publishProfile(dataObj);	
		
    }
    /**
     * Only a published recent collection, status 110, can be cloned. Its details are stored as a
     * new collection, its configurations are copied from the old collection id to the new one, and
     * the profile is then read back through getProfile.
     */
    public JSONObject cloneProfile(JSONObject requestObject) throws Exception{
    	JSONObject returnJSON = new JSONObject();
  		Long profileId = requestObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
  		HashSet<Long> idset = new HashSet<Long>();
    	idset.add(profileId);
    		validateIfProfileFound(idset);
    		Long collection_id = BSPProfileHandler.getRecentProfileCollectionID(profileId);
    		int status = (Integer) DBUtil.getValueFromDB("CollectionStatus","COLLECTION_ID" , collection_id,"PROFILE_COLLECTION_STATUS");
    		if(status != 110)
    	    	{
    	    		throw new HttpException(409,"Cannot clone unpublished profile.");
    	    	}
    		JSONObject profileData = BMPProfileConfigHandler.getProfileDetailsForCloning(collection_id, CustomerInfoUtil.getInstance().getCustomerId());    		
    		
    		Long newCollectionId = BSPProfileHandler.addOrUpdateProfileCollectionDO(profileData);
    		BMPProfileConfigHandler.cloneConfigurations(collection_id, newCollectionId);
    		returnJSON = getProfile(requestObject);
    	return returnJSON;
    }
    /**
     * Adds one payload to the profile's recent collection and returns it through getPayload.
     * Nothing is caught here, so every failure propagates unchanged through the declared
     * Exception.
     */
    public JSONObject addPayload(JSONObject jsonObject) throws Exception
    {
    	JSONObject returnObject =  new JSONObject();
    		Long profile_id = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
        	Long collection_id = BSPProfileHandler.getRecentProfileCollectionID(profile_id);
        	jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").put("collection_id", collection_id);     	    	
    	    JSONObject jsonToSend = jsonObject.getJSONObject("msg_body");
    		HashSet<Long> idset = new HashSet<Long>();
        	idset.add(profile_id);
    		validateIfProfileFound(idset);
    		// As in modifyPayload, a collection with status 110 cannot gain a payload and gets
    		// 409.
    		int status = (Integer) DBUtil.getValueFromDB("CollectionStatus","COLLECTION_ID" , collection_id,"PROFILE_COLLECTION_STATUS");
        	
	    	if(status == 110)
	    	{
	    		throw new HttpException(409,I18N.getMsg("bmp.profile.modifyFailed"));
	    	}
    		// PAYLOAD_TYPE holds the config id. It is removed from the payload before storage and
    		// used to look up the label, the bean and the table.
    		int configId = jsonToSend.getJSONObject("PAYLOADS").getInt("PAYLOAD_TYPE");
    		jsonToSend.getJSONObject("PAYLOADS").remove("PAYLOAD_TYPE");
    		String label = BMPConfigUtil.getConfigLabel(configId);
    		JSONObject addConfigJson = new JSONObject();
    		
    		addConfigJson.put("CURRENT_CONFIG", label);
    		addConfigJson.put("CONFIG_NAME", label);
    		addConfigJson.put("CONFIG_ID", configId);
    		addConfigJson.put("COLLECTION_ID", collection_id);
    		addConfigJson.put("APP_CONFIG", false);
    		
    		JSONObject payloadJSON = jsonToSend.getJSONObject("PAYLOADS");
    		payloadJSON.put("BEAN_NAME", ConfigRetriever.getInstance().getBeanName(configId)); 
    		payloadJSON.put("CURRENT_CONFIG", label);
    		payloadJSON.put("CONFIG_NAME", label);
    		payloadJSON.put("CONFIG_ID", configId);
    		payloadJSON.put("TABLE_NAME", ConfigRetriever.getInstance().tablemapper.get(Integer.valueOf(configId)));
    		payloadJSON.put("CONFIG_TYPE", Integer.valueOf(3));    		
    		addConfigJson.put(label, payloadJSON);
    		BMPProfileConfigHandler.addOrModifyConfiguration(addConfigJson);
    		JSONObject resourceIdentifierJSON = jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier");
    		// CONFIG_DATA_ITEM_ID is read back from addConfigJson after the save, so the handler
    		// must set it. It becomes payload_id in the header, which lets getPayload return the
    		// new payload.
    		resourceIdentifierJSON.put("payload_id", addConfigJson.get("CONFIG_DATA_ITEM_ID"));
    		JSONObject temp = jsonObject.getJSONObject("msg_header");
    		temp.put("resource_identifier", resourceIdentifierJSON);
    		jsonObject.put("msg_header", temp);
    		returnObject = getPayload(jsonObject);
    	
    	
    	return returnObject;
    }

    
    /**
     * Associates profiles to devices in the same way as associateProfilesToDevices, but writes no
     * action log and always returns null. Only SyMException is converted; JSONException is
     * declared and propagates.
     */
    public JSONObject getassociatedProfilesToDevices(JSONObject jsonobject) throws HttpException , JSONException
    {
    	try{
    		 Integer versionId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
    		 Long profileId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("profile_id");
    		 profileId   = (profileId == 0L) ? null : profileId;
    		 versionId   = (versionId == 0 ) ? null : versionId;
    		
    		 HashSet<Long> profileIds = null;
    		 if(profileId != null){
    			 
    		 profileIds = new HashSet(Arrays.asList(jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id")));
    		 
    		 
    		 }else{
    			 profileIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(jsonobject.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));		
    		 }
    		 
    		 // Device ids come from msg_body through parseDevicesFromJSON. A missing msg_body
    		 // surfaces here as JSONException.
    		 HashSet<Long> resourceIds = new BSPUtil().parseDevicesFromJSON(jsonobject.getJSONObject("msg_body"));
    		 
    		 BSPProfilesToDeviceDistributionHandler	bspdist = new BSPProfilesToDeviceDistributionHandler();
    		 bspdist.associateProfile(profileIds, versionId, resourceIds);
    	}
    catch (SyMException e) {
    	
		throw new HttpException(e.getErrorCode(), e.getMessage());
	}
	    return null;
    }

    /**
     * Device counterpart of disassociateProfilesToGroups. Resources come from
     * parseDevicesFromJSON, the log uses event 50053 with device remarks keys, and JSON errors are
     * logged before they become COM0014.
     */
    public void disassociateProfilesToDevices(JSONObject jsonobject) throws HttpException
    {
    	try
    	{   
    		Integer versionId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
   		 	Long profileId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("profile_id");
   		 	profileId   = (profileId == 0L) ? null : profileId;
   		 	versionId   = (versionId == 0 ) ? null : versionId;
    		jsonobject.getJSONObject("msg_body");
        	
        	HashSet<Long> profileIds = null;
      		 if(profileId != null){
      		profileIds = new HashSet(Arrays.asList(jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id")));
      		 
      		 
      		 }else{
      			 profileIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(jsonobject.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));		
      		 }
      		 
        	HashSet<Long> resourceIds = new BSPUtil().parseDevicesFromJSON(jsonobject.getJSONObject("msg_body"));
        	 
        	BSPProfilesToDeviceDistributionHandler bspdist = new BSPProfilesToDeviceDistributionHandler();
       		 bspdist.disassociateProfile(profileIds, versionId, resourceIds);
       		
        	String sEventLogRemarksKey = "";
 			JSONObject dataObject = new JSONObject();
 			
 			dataObject.put("customer_id",CustomerInfoUtil.getInstance().getCustomerId());
 			List resourceList = new ArrayList<Long>(resourceIds);
 			dataObject.put("resources", resourceList);
 			
 			dataObject.put("event_id", 50053);            
 			dataObject.put("user_name", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
 			
 			String resourceOrGroupName = null;
 			// With one device the message is its resource name. Otherwise it is the count as text,
 			// so devices {4,6,9} give "3" with the plural key.
 			if (resourceList.size() == 1) {
 				resourceOrGroupName = ResourceDataProvider.getResourceName((Long)resourceList.get(0));
 				dataObject.put("message",resourceOrGroupName);
 				sEventLogRemarksKey = "bmp.actionlog.profilemgmt.dis_association_device_success";
 			}
 			else {
 				resourceOrGroupName = String.valueOf(resourceList.size());
 				dataObject.put("message",resourceOrGroupName);
 				sEventLogRemarksKey = "bmp.actionlog.profilemgmt.dis_association_devices_success";
 			}
 			
 			dataObject.put("remarks", sEventLogRemarksKey);
 			Iterator itr = profileIds.iterator();
 			while(itr.hasNext())
 			{
 				Long profileID = (Long) itr.next();
 				dataObject.put("profile_id", profileID);
 				BMPProfileAssociateHandler.getInstance().addProfileActionEventLogEntry(dataObject);
 			}
        
    	}catch(SyMException e)
    	{
      
        throw new HttpException(e.getErrorCode(),e.getMessage());
    	}
    	catch (JSONException e) {
    		Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in getting resource id", e);
			throw new APIHTTPException("COM0014", new Object[0]);
		
		}
		catch (Exception e) {
			throw new APIHTTPException("COM0014", new Object[0]);
		}
    }
    
    /**
     * Adds one action-log entry per profile to the work getassociatedProfilesToDevices does, using
     * event 50052 and the association remarks keys. It also maps JSON and other errors to COM0014.
     */
    public void associateProfilesToDevices(JSONObject jsonobject) throws HttpException {
		try {
			 Integer versionId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optInt("version_id");
			 Long profileId = jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("profile_id");
			 profileId   = (profileId == 0L) ? null : profileId;
			 versionId   = (versionId == 0 ) ? null : versionId;
			 jsonobject.getJSONObject("msg_body");
			
			 HashSet<Long> profileIds = null;
			 if(profileId != null){
				 
			 profileIds = new HashSet(Arrays.asList(jsonobject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id")));
			 
			 
			 }else{
				 profileIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(jsonobject.getJSONObject("msg_body").getJSONArray("PROFILE_IDS")));		
			 }
			 
			 HashSet<Long> resourceIds = new BSPUtil().parseDevicesFromJSON(jsonobject.getJSONObject("msg_body"));
			 
			 BSPProfilesToDeviceDistributionHandler	bspdist = new BSPProfilesToDeviceDistributionHandler();
			 bspdist.associateProfile(profileIds, versionId, resourceIds);
			 
			 String sEventLogRemarksKey = "";
			 JSONObject dataObject = new JSONObject();
			
			 dataObject.put("customer_id",CustomerInfoUtil.getInstance().getCustomerId());
			 List resourceList = new ArrayList<Long>(resourceIds);
			 dataObject.put("resources", resourceList);
			 
			 dataObject.put("event_id", 50052);
			 dataObject.put("user_name", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			 
			 String resourceOrGroupName = null;
			 if (resourceList.size() == 1) {
				 resourceOrGroupName = ResourceDataProvider.getResourceName((Long)resourceList.get(0));
				 dataObject.put("message", resourceOrGroupName);
				 sEventLogRemarksKey = "bmp.actionlog.profilemgmt.association_device_success";
			 }
			 else {
				 resourceOrGroupName = String.valueOf(resourceList.size());
				 dataObject.put("message",resourceOrGroupName);
				 sEventLogRemarksKey = "bmp.actionlog.profilemgmt.association_devices_success";
			 }
				
			 dataObject.put("remarks", sEventLogRemarksKey);
			 Iterator itr = profileIds.iterator();
			 while(itr.hasNext())
			 {
				 Long profileID = (Long) itr.next();
				 dataObject.put("profile_id", profileID);
				 BMPProfileAssociateHandler.getInstance().addProfileActionEventLogEntry(dataObject);
			 }
			
		
		}catch(SyMException e)
		{

			throw new HttpException(e.getErrorCode(),e.getMessage());
		}
		catch (JSONException e) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in getting resource id", e);
			throw new APIHTTPException("COM0014", new Object[0]);
		}
		catch (Exception e) {
			throw new APIHTTPException("COM0014", new Object[0]);
	}
	
   
}
	
	
	
	/**
	 * Validates the profile, stamps msg_body with PROFILE_ID and LAST_MODIFIED_BY, and passes it
	 * to modifyProfileCollection. A 404 or 400 from validation is rethrown unchanged.
	 */
	public void modifyProfile(JSONObject reqObject)
	{
		
		
		 try {
			 Long profileId = reqObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
			 
			 HashSet<Long> idset = new HashSet<Long>();
		     idset.add(profileId);
		     validateIfProfileFound(idset);
		     JSONObject json = reqObject.getJSONObject("msg_body");
		     JSONObject jsonToSend = json;
		     jsonToSend.put("PROFILE_ID", profileId);
		
		    jsonToSend.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
			BMPProfileConfigHandler.modifyProfileCollection(jsonToSend);
		} catch (SyMException e) {
			 throw new HttpException(e.getErrorCode(), e.getMessage());
		} catch (JSONException e) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in modifying policy", e);
			throw new APIHTTPException("COM0014", new Object[0]);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in modifying policy", e);
			throw new APIHTTPException("COM0014", new Object[0]);
		} 
		
		
	}
	
	/**
	 * Deletes profiles through ProfileUtil.deleteProfile. If any profile is still on a resource
	 * matching the managed criteria, the delete is refused unless the request explicitly overrides
	 * that check.
	 */
	public void deletePermenantly(JSONObject reqObject) throws Exception {
		
		Long profileId = reqObject.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("profile_id");
		HashSet<Long> profileIds = null;
		// A profile_id of 0 or a missing one switches to the PROFILE_IDS list in msg_body.
		if (profileId != 0) {
			profileIds = new HashSet(Arrays.asList(new Long[] { profileId }));
		} else {
			profileIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(reqObject.getJSONObject("msg_body")
					.getJSONArray("PROFILE_IDS")));
		}
		Iterator<Long> iterator = profileIds.iterator();
		// Joins the ids with commas; for example, {3,8} gives "3,8", in HashSet order.
		// isProfileDeleteSafe and deleteProfile both take this string.
		StringBuilder builder = new StringBuilder();
		if (iterator.hasNext()) {
			builder.append(iterator.next());
		}
		while (iterator.hasNext()) {
			builder.append("," + iterator.next());
		}
		boolean safe = isProfileDeleteSafe(builder.toString());
		// When the profiles are not safe to delete, COM0015 is thrown unless filters.criteria is
		// true. filters is read only in that case, because && stops after a true safe value.
		if (!safe && !reqObject.getJSONObject("msg_header").getJSONObject("filters").optBoolean("criteria", false))
		{
			throw new APIHTTPException("COM0015", new Object[0]);
		}
		JSONObject request = new JSONObject();
	    request.put("profileIDs", builder.toString());
	    request.put("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
	    request.put("LOGIN_ID", DMUserHandler.getLoginId());
	    ProfileUtil.getInstance().deleteProfile(request);
	}

	/**
	 * Removes the configuration carrying the payload's label from the profile's recent collection.
	 * A JSONException is logged and swallowed, so the call returns normally. The 404 and other
	 * unchecked errors propagate.
	 */
	public void deletePayload(JSONObject reqObject)
	{
		 try {
			 Long profile_id = reqObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
		     Long collection_id = BSPProfileHandler.getRecentProfileCollectionID(profile_id);
		 	 Long config_data_item_id = reqObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("payload_id");
		 	 HashSet<Long> idset = new HashSet<Long>();
		 	 idset.add(profile_id);
		     validateIfProfileFound(idset);
			 JSONObject configDetails = BMPProfileConfigHandler.getConfigDetailsForConfigDataItem(config_data_item_id);
			 if(configDetails.length()==0)
			 {
				 throw new HttpException(404,"Payload not found");
			 }
		     String label = configDetails.getString("LABEL");
			 BMPProfileConfigHandler.deleteConfiguration(collection_id, label);
		} catch (SyMException e) {
			 throw new HttpException(e.getErrorCode(), e.getMessage());
		} catch (JSONException e) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in deleting payload", e);
		} 
		
		
	}
	
	/**
	 * Returns true only when the query finds no row, meaning none of the ids reaches, through
	 * ManagedComputer and ManagedResourceBsp, a resource that passes
	 * BMPCriteria.getManagedCriteria. Any exception is logged and yields false, so an error counts
	 * as not safe.
	 */
	public boolean isProfileDeleteSafe(String profileIds) {
		String[] sArrProfileID;
		boolean isProfileDeleteSafe = false;
		try {
			// The ids stay strings after the split; for example, "3,8" gives ["3","8"] for the
			// PROFILE_ID condition.
			sArrProfileID = profileIds.split(",");
			SelectQuery profileSafeQuery = new SelectQueryImpl(Table.getTable("Profile"));
			Join profileJoin = new Join("Profile", "RecentProfileForResource", new String[]{"PROFILE_ID"},new String[]{"PROFILE_ID"},2);
			Join managedCompJoin = new Join("RecentProfileForResource", "ManagedComputer", new String[] {"RESOURCE_ID" },new String[] { "RESOURCE_ID" }, 2);
			Join managedResJoin = new Join("ManagedComputer", "ManagedResourceBsp", new String[] { "RESOURCE_ID" },new String[] { "MANAGED_RESOURCE_ID" }, 2);

			profileSafeQuery.addJoin(profileJoin);
			profileSafeQuery.addJoin(managedCompJoin);
			profileSafeQuery.addJoin(managedResJoin);
			profileSafeQuery.addSelectColumn(Column.getColumn("Profile", "PROFILE_ID"));
			
			Criteria profileIdCri = new Criteria(Column.getColumn("Profile",
					"PROFILE_ID"), sArrProfileID, 8);
			Criteria managedDeviceStatusCri = BMPCriteria.getManagedCriteria();
			profileSafeQuery.setCriteria(profileIdCri.and(managedDeviceStatusCri));
			DataObject dObj = MDMUtil.getPersistence().get(profileSafeQuery);
			if (dObj.isEmpty()) {
				isProfileDeleteSafe = true;
			}
		} catch (Exception e) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, null, e);
		}
		return isProfileDeleteSafe;
	}

	/**
	 * Every id is validated before anything moves, so one missing or trashed id, or a mix of
	 * platforms, stops the whole move with 404 or 400. The list form reads a lower-case
	 * profile_ids key from msg_body.
	 */
	public void moveProfileToTrash (JSONObject requestObject) throws Exception
	{
		Long profileId = requestObject.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("profile_id");
		HashSet<Long> profileIds = null;
		if (profileId != null) {
			profileIds = new HashSet(Arrays.asList(new Long[] { profileId }));
		} else {
			profileIds = new HashSet<Long>(JSONUtil.getInstance().convertLongJSONArrayTOList(requestObject.getJSONObject("msg_body")
					.getJSONArray("profile_ids")));
		}
		validateIfProfileFound(profileIds);
		List profileList = new ArrayList();
		profileList.addAll(profileIds);
		new BMPProfileUtil().moveProfilesToTrash(profileList, CustomerInfoUtil.getInstance().getCustomerId());
	}
}
