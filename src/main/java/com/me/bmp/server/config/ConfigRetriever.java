/*
 * Reads browser-management profiles, their collections and per-payload configuration rows from the
 * database and returns them as org.json objects. A static map from payload config id to table
 * name, filled by the constructor, tells getCollectionDetail which table to query, so it is empty
 * until an instance has been built through getInstance or new. A profile id resolves to a
 * collection id through ProfileToCollection. The collection and a config id resolve to a
 * ConfigData row through getConfigDataID, and getcollectionDataItemId narrows that to one config
 * data item id, whose rows are then read from the mapped table. getBeanName separately maps config
 * ids to form bean class names, and getConfigID looks up a config id by its label.
 */
package com.me.bmp.server.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.persistence.xml.DynamicValueHandlingException;
import com.me.bmp.server.util.BSPUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>ConfigRetriever</code> reads profile and configuration details
 *
 */

 public class  ConfigRetriever{
	
	/**
	 * Keys are autoboxed Integer config ids and values are table names. getCollectionDetail looks
	 * them up with an Integer payload id, so a Long key would not match; an id with no entry gives
	 * null.
	 */
	public static HashMap tablemapper = new HashMap();
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	public static ConfigRetriever configRetr = null;
	
	/**
	 * The first call creates the instance, which also fills tablemapper; later calls return that
	 * same object.
	 */
	public static ConfigRetriever getInstance(){
		
		if(configRetr == null){
			
			configRetr = new ConfigRetriever();
		}
		return configRetr;
	}
	
	/**
	 * Fills the static tablemapper. Because the map is static, each further construction writes
	 * the same keys again with the same names. Payload ids not listed here have no table, and
	 * getCollectionDetail then builds its query on the table name "null".
	 */
	public  ConfigRetriever() {
    	
    	tablemapper.put(64000, "ChromeHomePageRestrictions");
        tablemapper.put(64001, "ChromeSecurityRestriction");
        tablemapper.put(64002, "ChromeURLSpecificSecurityRestriction");
        tablemapper.put(64003, "ChromeContentRestriction");
        tablemapper.put(64004, "ChromeURLSpecificContentRestriction");
        tablemapper.put(64005, "ChromeURLAccessRestriction");
        tablemapper.put(64006,  "ChromeProxySettings");

        tablemapper.put(64051, "IEZoneConfigurationDataId");
        tablemapper.put(64052, "IESecurityPayload");
        tablemapper.put(64053, "IELockdownPayload");
        tablemapper.put(64054, "IESiteToZoneSettings");
        tablemapper.put(64055, "IEAddOnPayload");

        tablemapper.put(64075, "EdgeContentRestriction");
        tablemapper.put(64076, "EdgeSecurityRestriction");

        tablemapper.put(64100, "Router");
        tablemapper.put(64101, "JRMCollection");

        tablemapper.put(64120, "ExtensionDistributionConfigRel");
        
        tablemapper.put(64125, "AddOnManagementChromePolicies");
        tablemapper.put(64126, "AddOnManagementIEPolicies");
        tablemapper.put(64127, "AddOnManagementFirefoxPolicies");
        
        tablemapper.put(64150, "DefaultSmartScreenConfigDataItemRelation");
        tablemapper.put(64151, "DefenderConfigDataItemRelation");
        tablemapper.put(64200, "ThreatPrevention");
        tablemapper.put(64201, "DataLeakagePolicy");
        tablemapper.put(64210, "WebSandBoxingConfigRel");

        tablemapper.put(64300, "FirefoxURLAccessRestriction");
        tablemapper.put(64301, "FirefoxHomePageRestrictions");
        tablemapper.put(64302, "FirefoxProxySettings");
        tablemapper.put(64303, "FirefoxControlPanelSettings");

        tablemapper.put(64600, "BookmarkConfigurations");
        tablemapper.put(64700, "IEAutoCompleteConfiguration");
        tablemapper.put(64800, "DownloadAccessConfigRel");
        tablemapper.put(64007, "ChromeSigninPolicy");
    }
   
    /**
     * A plain switch with no state. Ids 64002, 64004, 64005, 64006 and 64300 share one bean, and
     * 64125 to 64127 share another. Any id without a case, for example 64000 or 64001, falls to
     * the default bean, so the result is never empty.
     */
    public static String getBeanName(int configid){
		
		String beanName="";
		
		switch(configid){
		case 64002: case 64004: case 64005: case 64006: case 64300:{
			
			beanName = "com.me.bmp.webclient.formbean.BMPFireFoxURLAccessFormBean";
			break;
		} 
		case 64051:
			
			beanName = "com.me.bmp.webclient.formbean.IEZoneConfigurationFormBean";
			break;
			
		case 64100:
			
			beanName = "com.me.bmp.webclient.formbean.BrowserRouterFormBean";
			break;
			
		case 64101:
			
			beanName = "com.me.bmp.webclient.formbean.JRMFormBean";
			break;
		case 64600:
			
			beanName = "com.me.bmp.webclient.formbean.BSPBookmarkFormBean";
			break;
		case 64800:
			
			beanName = "com.me.bmp.webclient.formbean.BMPDownloadAccessFormBean";
			break;
		case 64150:
			
			beanName = "com.me.bmp.webclient.formbean.BMPDefenderSmartScreenFormBean";
			break;
		case 64151:
			
			beanName = "com.me.bmp.webclient.formbean.BMPDefenderAppGaurdFormBean";
			break;
		case 64210:{
            
            beanName = "com.me.bmp.webclient.formbean.BMPWebSandBoxingFormBean";
            break;
        }
        case 64120:{
            
            beanName = "com.me.bmp.webclient.formbean.ExtensionDistributionFormBean";
            break;
        }
        case 64125: case 64126: case 64127:{
            
            beanName = "com.me.bmp.webclient.formbean.BMPAddOnFormBean";
            break;
        }
		default:
			
			beanName = "com.me.bmp.webclient.formbean.BMPDefaultFormBean";
			break;
		}
		
		return beanName;
		
	}
    /**
     * Returns the profile's first Profile row as a flat JSON object, with "profile_count" added
     * from a second query. parameters must hold a Long under "profile_id", or the cast throws
     * ClassCastException.
     */
    public JSONObject getProfileDetails(HashMap parameters) throws JSONException, SQLException, QueryConstructionException,
            DataAccessException, DynamicValueHandlingException {

        Long profileID = (Long) parameters.get("profile_id");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));
        sq.setCriteria(new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileID, 0));
        sq.addSelectColumn(new Column("Profile", "*"));

        DataObject dO = BSPUtil.getPersistence().get(sq);

        // The converted object holds rows under a "profile" array, and only its first element is
        // kept. If that key is absent, getJSONArray throws JSONException to the caller.
        JSONObject response = Do2JsonConverter.getJsonObject(dO);

        JSONArray ar = response.getJSONArray("profile");
        response = ar.getJSONObject(0);


        SelectQuery sq1 = new SelectQueryImpl(Table.getTable("ProfileToCollection"));
        sq1.addJoin(new Join("ProfileToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 1));
        sq1.setCriteria(new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileID, 0));
        // Counts the CollnToResources rows that join to the profile's collections. The alias lets
        // the data set read the count back by name.
        Column collectioncount = new Column("CollnToResources", "COLLECTION_ID").count();
        collectioncount.setColumnAlias("collectioncount");
        sq1.addSelectColumn(collectioncount);

        
        Connection conn = null;
        DataSet ds = null;
        try {
            RelationalAPI rapi = RelationalAPI.getInstance();
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq1, conn);
            // The count query yields one row, and ds.next() guards against an empty result.
            if (ds.next()) {
                response.put("profile_count", ds.getValue("collectioncount"));
            }
        } catch (Exception e) {
            Logger.getLogger("BMPProfileAPILogger").log(Level.SEVERE, null, e);
        } finally {
            // Closes the data set before the connection, each in its own try, so a failure closing
            // one still closes the other.
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPProfileAPILogger").log(Level.SEVERE, null, ex);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    Logger.getLogger("BMPProfileAPILogger").log(Level.SEVERE, null, ex);
                }
            }
        }

        return response;
    }

    /**
     * Resolves the profile's collection id, then returns the first CollnToResources row of that
     * collection as a flat JSON object. Expects a Long under "profile_id".
     */
    public JSONObject getProfileCollectionDetails(HashMap parameters) throws JSONException, SQLException, QueryConstructionException,
            DataAccessException, DynamicValueHandlingException {

        Long profileID = (Long) parameters.get("profile_id");
        SelectQuery sq1 = new SelectQueryImpl(Table.getTable("ProfileToCollection"));
        Join profileJoin = new Join("ProfileToCollection", "Profile",
                new String[]{"PROFILE_ID"},
                new String[]{"PROFILE_ID"},
                1);
        sq1.addJoin(profileJoin);

        Criteria cr = new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileID, 0);

        sq1.addSelectColumn(new Column(null, "*"));
        sq1.setCriteria(cr);

        DataObject collectionProfileDO = BSPUtil.getPersistence().get(sq1);
        // getFirstValue takes only the first row, so a profile linked to several collections uses
        // just one of them.
        Long collectionId = (Long) collectionProfileDO.getFirstValue("ProfileToCollection", "COLLECTION_ID");

        SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
        sq.setCriteria(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, 0));
        sq.addSelectColumn(new Column("CollnToResources", "*"));

        DataObject dO = BSPUtil.getPersistence().get(sq);

        JSONObject response = Do2JsonConverter.getJsonObject(dO);

        // Only the first resource row is returned, even when the collection has several.
        JSONArray ar = response.getJSONArray("collntoresources");
        response = ar.getJSONObject(0);


        return response;
    }

    /**
     * Returns every row of the payload's table for the profile's collection, plus "Profile_Name",
     * "config_data_item_id" and "collectionId". Expects a Long under "profile_id" and an Integer
     * under "payload_id". Any exception, including a failed cast, yields an empty JSONObject
     * instead of an error.
     */
    public JSONObject getCollectionDetail(HashMap parameters) {
        String responseData = "";
        JSONObject json = new JSONObject();
        try {

            Long profileId = (Long) (Long) parameters.get("profile_id");
            Integer payloadId = (Integer) (Integer) parameters.get("payload_id");

            // String.valueOf turns a missing mapping into the text "null", so an unmapped payload
            // id reaches Table.getTable as that name.
            String tableName = String.valueOf(tablemapper.get(payloadId));
            SelectQuery sq = new SelectQueryImpl(Table.getTable("ProfileToCollection"));
            Join profileJoin = new Join("ProfileToCollection", "Profile",
                    new String[]{"PROFILE_ID"},
                    new String[]{"PROFILE_ID"},
                    1);
            sq.addJoin(profileJoin);

            Criteria cr = new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileId, 0);

            sq.addSelectColumn(new Column(null, "*"));
            sq.setCriteria(cr);

            DataObject collectionProfileDO = BSPUtil.getPersistence().get(sq);
            String profileName = (String) collectionProfileDO.getFirstValue("Profile", "PROFILE_NAME");
            Long collectionId = (Long) collectionProfileDO.getFirstValue("ProfileToCollection", "COLLECTION_ID");

            // This is -1 unless exactly one item exists, and the query below then filters on -1.
            Long configdataitemid = getcollectionDataItemId(collectionId, payloadId);

            // Both the query and the criteria are built for the mapped table first and replaced
            // below only for the zones payload.
            SelectQuery sq1 = new SelectQueryImpl(Table.getTable(tableName));
            Criteria cr1 = new Criteria(Column.getColumn(tableName, "CONFIG_DATA_ITEM_ID"), configdataitemid, 0);

            // The zones payload maps to its id table; its settings rows are read instead, matched
            // through the joined IEZoneConfigurationDataId table. The join uses
            // ZONE_CONFIG_DATA_ITEM_ID, and the item id filter moves to the joined table's
            // CONFIG_DATA_ITEM_ID.
            if(tableName.equalsIgnoreCase("IEZoneConfigurationDataId")) {
                sq1 = new SelectQueryImpl(Table.getTable("IEZoneConfigurationSettings"));
                Join ieZoneConfId = new Join("IEZoneConfigurationSettings", "IEZoneConfigurationDataId",
                        new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"ZONE_CONFIG_DATA_ITEM_ID"},
                        2);
                sq1.addJoin(ieZoneConfId);

                cr1 = new Criteria(Column.getColumn("IEZoneConfigurationDataId", "CONFIG_DATA_ITEM_ID"), configdataitemid, 0);
            }
            // A null table with "*" selects all columns of every table in the query, including any
            // joined table.
            sq1.addSelectColumn(new Column(null, "*"));
            sq1.setCriteria(cr1);

            DataObject dO = BSPUtil.getPersistence().get(sq1);
            // The converted JSON holds rows per table; the three extra keys are added beside them
            // at the top level.
            json = Do2JsonConverter.getJsonObject(dO);
            
            json.put("Profile_Name", profileName);
            json.put("config_data_item_id", configdataitemid);
            json.put("collectionId", collectionId);
            responseData = json.toString();
        } catch (Exception e) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Lists profiles whose CollectionStatus.PROFILE_COLLECTION_STATUS equals 110 under comparator
     * 0. A non-empty criteria adds a name condition with comparator 12, while an empty string adds
     * none. The result has the form {"profiles":[{"profileid":…,"profilename":…}]}.
     */
    public JSONObject getAvailableProfiles(String criteria) throws JSONException, QueryConstructionException {

        SelectQuery sq = new SelectQueryImpl(Table.getTable("Profile"));
        sq.addJoin(new Join("Profile", "ProfileToCollection", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, 2));
        sq.addJoin(new Join("ProfileToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, 2));
        sq.addSelectColumn(new Column(null, "*"));
        Criteria cr = new Criteria(new Column("CollectionStatus", "PROFILE_COLLECTION_STATUS"), 110, 0);
        // A null criteria throws NullPointerException here, before any query runs.
        if (!criteria.isEmpty()) {
            cr = cr.and(new Criteria(new Column("Profile", "PROFILE_NAME"), criteria, 12));
        }
        sq.setCriteria(cr);
        RelationalAPI rapi = RelationalAPI.getInstance();
        Connection conn = null;
        JSONArray selectedProfileArray = new JSONArray();
        JSONObject finaldata = new JSONObject();
        DataSet ds = null;
        try {
            conn = rapi.getConnection();
            ds = rapi.executeQuery(sq, conn);
            // Each result row adds one entry, so a profile appears once per matching collection
            // and can be listed more than once.
            while (ds.next()) {
                JSONObject profile = new JSONObject();
                profile.put("profileid", ds.getValue("PROFILE_ID"));
                profile.put("profilename", ds.getValue("PROFILE_NAME"));
                selectedProfileArray.put(profile);
            }
            // If the query throws, "profiles" is never set and the returned object is empty.
            finaldata.put("profiles", selectedProfileArray);
        } catch (Exception e) {
            Logger.getLogger("BMPProfileAPILogger").log(Level.SEVERE, null, e);
        } finally {
            // Errors on closing are swallowed here and not logged.
            if (ds != null) {
                try {
                    ds.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }

        return finaldata;

    }
	
 /**
  * Returns the config data item id only when the collection's ConfigData for configID holds
  * exactly one item. When there is no ConfigData, no items or several, for example two items, the
  * result is -1.
  */
 public Long getcollectionDataItemId(Long collectionId, int configID) throws SyMException, DataAccessException{
		
		Long configDataID = getConfigDataID(collectionId, configID);
		Long configDataItemID = -1L;
		if (configDataID != null) {
			List arrayList = BMPProfileConfigHandler.getConfigDataItemIds(configDataID);
			if (arrayList.size() == 1) {
				configDataItemID = (Long) arrayList.get(0);
			}			
		}
		
		return configDataItemID;
	}
	
 /**
  * Reads Configuration rows whose CONFIG_NAME matches configLabel under comparator 0 and returns
  * CONFIG_ID from the first row, or -1 when none is found. A DataAccessException is rethrown as a
  * SyMException with code 1001.
  */
 public static int getConfigID(String configLabel) throws SyMException {
 		int configID = -1;
 		try {
 			String configurationTable = "Configuration";
 			SelectQuery query = new SelectQueryImpl(Table.getTable(configurationTable));
 			query.addSelectColumn(new Column(configurationTable, "*"));
 			//form the criteria for the config name
 			Column col = Column.getColumn(configurationTable, "CONFIG_NAME");
 			Criteria criteria = new Criteria(col, configLabel, 0);
 			query.setCriteria(criteria);
 			//get the result
 			DataObject resultDO = SyMUtil.getPersistence().get(query);
 			if(!(resultDO.isEmpty()) && resultDO.containsTable(configurationTable)){
 				configID = (Integer) resultDO.getFirstValue(configurationTable, "CONFIG_ID");
 			}
 		} catch (DataAccessException ex) {
 			throw new SyMException(1001,"Exception while getting config ID for the given config label", ex);
 		}
 		return configID;
 	}
    /**
	 * Method to get configuration data ID for certain configuration type and if exist.
	 * Else null for configuration if does not exist.
	 */
	private static Long getConfigDataID(Long collectionID, Integer configID) throws DataAccessException {
		// Without both ids no query runs and null is returned, which getcollectionDataItemId turns
		// into -1.
		String baseTableName = "Collection";
		Long configDataID = null;
		if (collectionID != null && configID != null) {
			//Construct the Query using SelectQuery API
			Table baseTable = Table.getTable(baseTableName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			//add join here
			query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
			query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2));
			query.addSelectColumn(new Column(null, "*"));
			//form the criteria for collectionID and config type
			Column col = Column.getColumn("Collection", "COLLECTION_ID");
			Criteria criteria = new Criteria(col, collectionID, 0);
			Column typeCol = Column.getColumn("ConfigData", "CONFIG_ID");
			Criteria typeCri = new Criteria(typeCol, new Integer(configID.intValue()), 0);
			// Both conditions must hold: the collection id and the config type.
			criteria = criteria.and(typeCri);
			query.setCriteria(criteria);
			//get the result
			DataObject resultDO = BSPUtil.getPersistence().get(query);
			// When several ConfigData rows match, only the first one's id is returned.
			if(!(resultDO.isEmpty())){
				configDataID = (Long) resultDO.getFirstValue("ConfigData", "CONFIG_DATA_ID");
			}
			
		}
		return configDataID;
	}
}
