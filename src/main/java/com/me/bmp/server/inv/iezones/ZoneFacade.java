/*
 * Reads the per-device browser security zone settings from six joined zone tables and reshapes
 * them into localized labels and values for display. getZoneData parses the device id and optional
 * zone filter from the message header, reloads the properties file through zoneDetailsRetreiver,
 * and fetches the joined rows through getZoneDO. It then renames each column through the reverse
 * mapper and turns the coded values into enable, prompt or disable text. The prop and map fields
 * are shared by every call on the same instance. getZoneId is a separate static lookup of a zone
 * id by its name.
 */
package com.me.bmp.server.inv.iezones;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.persistence.xml.DynamicValueHandlingException;
import com.me.bmp.server.inv.util.IEZoneReverseMapper;
import com.me.bmp.server.util.BSPUtil;
import com.me.bmp.util.JSONUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneFacade {

	/**
	 * Both collections live as long as the instance; each load adds to them, so keys from an
	 * earlier read stay unless a later read overwrites them.
	 */
	Properties prop = new Properties();
	Map<String,String> map = new HashMap<String,String>();

	IEZoneReverseMapper zp = new IEZoneReverseMapper();
	/**
	 * Built once per instance; getZoneData looks up upper-cased column names here and uses the
	 * result as the i18n key for the output label.
	 */
	HashMap rowmapper=  zp.getMapper();
	/**
	 * I18N message keys for the three display words that replace the coded zone values in
	 * getZoneData.
	 */
	String enable  ="bmp.inventory.iesettings.ENABLE";
	String disable  ="bmp.inventory.iesettings.DISABLE";
	String prompt  ="bmp.inventory.iesettings.PROMPT";

	/**
	 * Loads server.home/conf/map.prop into prop and copies it into map, returning that same map
	 * instance on every call. Errors while opening, reading or closing are swallowed, so a missing
	 * file gives an empty map, or one holding only entries from earlier calls.
	 */
	public HashMap zoneDetailsRetreiver(){
		FileInputStream inputStream=null;

		try
		{

			inputStream = new FileInputStream(System.getProperty("server.home")+File.separator+"conf"+File.separator+"map.prop");

			prop.load(inputStream);

		}
		catch (Exception ex) { 

		}
		finally
		{
			try
			{

				if (inputStream != null) {
					inputStream.close();
				}


			} catch (Exception ex) { 

			} 
		} 
		// Properties.load only stores String keys and values, so these casts hold for anything
		// loaded from the file.
		for(Map.Entry<Object,Object> entry : prop.entrySet()){
			map.put((String)entry.getKey(),(String)entry.getValue());
		}

		return (HashMap)map;
	}



	/**
	 * The result holds one object per table key from getZoneDO, keyed by localized setting label;
	 * each label holds an array with one slot per zone. Without a zone filter the slot is zone_id
	 * - 1; with a filter every value goes to slot 0.
	 */
	public JSONObject getZoneData(JSONObject message) throws JSONException, DataAccessException, DynamicValueHandlingException, Exception{

		Long resourceId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("device_id");
		// A missing "zone" filter gives -1, which means all zones here and in getZoneDO.
		Long zoneId = message.getJSONObject("msg_header").getJSONObject("filters").optLong("zone", -1);

		HashMap propMapper=  zoneDetailsRetreiver();

		JSONObject data = getZoneDO(resourceId, zoneId);

		JSONObject resultData = new JSONObject();

		Iterator keys = data.keys();

		while(keys.hasNext()){

			String key = (String)keys.next();

			JSONArray value = data.getJSONArray(key);

			JSONObject tmp = new JSONObject();

			for(int i = 0; i < value.length(); i++){

				JSONObject tableVal = value.getJSONObject(i);
				Iterator rowkeys = tableVal.keys();
				// Example: with no filter, a row whose zone_id is "3" writes to index 2. With a
				// filter, k is 1, so the value lands at index 0. zone_id must be a String holding
				// an integer, or the cast or parse throws.
				int k = zoneId == -1 ? Integer.parseInt((String)tableVal.get("zone_id")) : 1;

				while(rowkeys.hasNext()){

					String rowkey = (String)rowkeys.next();
					// Keys are upper-cased to match the mapper, then lower-cased again at the read
					// below, so a row's value is found only under its lower-case key.
					rowkey = rowkey.toUpperCase();
					String properkey = (String)rowmapper.get(rowkey);
					// Columns with no entry in the reverse mapper are left out of the result.
					if(properkey!=null) {
					String valueforproperKey = (String) propMapper.get(properkey);
					String finalvalue = (String)tableVal.get(rowkey.toLowerCase());

					// The array is reused across rows of the same table, so successive rows fill
					// in their own zone slots under one label.
					JSONArray zonevalues = tmp.optJSONArray(I18N.getMsg(properkey, new Object[0]));

					if(zonevalues == null) {
						zonevalues = new JSONArray();
					}
					// The checks use contains and run in order 0, 1, 3: "10" matches "0" and
					// becomes the enable text. Values matching none of them, such as "2", pass
					// through unchanged.
					if(finalvalue.contains("0")) {
						finalvalue= I18N.getMsg(enable, new Object[0]);
					} else if(finalvalue.contains("1")) {
						finalvalue= (String)I18N.getMsg(prompt, new Object[0]);
					} else if(finalvalue.contains("3")){
					   finalvalue = (String)I18N.getMsg(disable, new Object[0]);
					}
					// JSONArray.put at an index pads any gap with nulls, so if only zone 3 has a
					// row the array is [null, null, value]. A zone_id below 1 makes a negative
					// index, which JSONArray rejects with JSONException.
					zonevalues.put(k - 1, finalvalue);

					tmp.put(I18N.getMsg(properkey, new Object[0]), zonevalues);

				}
					
				}

			}
			resultData.put(key, tmp);
			
		}
		
		// Runs only after every table object is fully built; each one is handed to JSONUtil for
		// its final reshaping.
		Iterator keysInResult = resultData.keys();
		
		while(keysInResult.hasNext()){
			
			String keyInRes = (String)keysInResult.next();
			
			JSONUtil.removeAndUpdateJSONArrayToValueInJSON(resultData.getJSONObject(keyInRes));
		}
		

		return resultData;
	}



	/**
	 * Finds the computer user of the resource, then reads the six zone tables joined on
	 * COMPUTER_USER_ID and ZONE_ID. A device with no user row gives an empty object; any
	 * exception here is passed on to the caller.
	 */
	public JSONObject getZoneDO(Long resourceId, Long zoneId) throws JSONException, DataAccessException, DynamicValueHandlingException {

		DataObject existing;

		SelectQuery sq = new SelectQueryImpl(Table.getTable("UsersInComputer"));
		Criteria cr = new Criteria(Column.getColumn("UsersInComputer", "MANAGED_RESOURCE_ID"), resourceId, 0);
		sq.setCriteria(cr);
		sq.addSelectColumn(Column.getColumn("UsersInComputer", "*"));
		try {
			existing = BSPUtil.getPersistence().get(sq);
			// A device with no user row has no zone settings yet, so it gets an empty object.
			if (existing.isEmpty()) {
				return new JSONObject();
			}

			// Only the first user row of the device is used when several exist.
			Long userId = (Long)existing.getFirstValue("UsersInComputer", "COMPUTER_USER_ID");

			SelectQuery sq1 = new SelectQueryImpl(Table.getTable("IEActiveXZone"));
			Criteria cr1 = new Criteria(Column.getColumn("IEActiveXZone", "COMPUTER_USER_ID"), userId, 0);

			// -1 drops the zone condition, so rows for every zone of that user are returned.
			if(zoneId != -1){
				Criteria cr2 = new Criteria(Column.getColumn("IEActiveXZone", "ZONE_ID"), zoneId, 0);
				sq1.setCriteria(cr1.and(cr2));
			}
			else{

				sq1.setCriteria(cr1);
			}
			// Each join links a table to the one before it on both COMPUTER_USER_ID and ZONE_ID,
			// so the six tables line up row by row per user and zone.
			sq1.addJoin(new Join("IEActiveXZone", "IEMiscellaneousZone", new String[] { "COMPUTER_USER_ID","ZONE_ID" }, new String[] { "COMPUTER_USER_ID","ZONE_ID" }, 1));
			sq1.addJoin(new Join("IEMiscellaneousZone", "IEDownloadsZone", new String[] {"COMPUTER_USER_ID","ZONE_ID"},new String[] { "COMPUTER_USER_ID","ZONE_ID" }, 1));
			sq1.addJoin(new Join("IEDownloadsZone", "IEUserAuthenticationZone", new String[] {"COMPUTER_USER_ID","ZONE_ID"},new String[] { "COMPUTER_USER_ID","ZONE_ID" }, 1));
			sq1.addJoin(new Join("IEUserAuthenticationZone", "IEScriptingZone", new String[] {"COMPUTER_USER_ID","ZONE_ID"},new String[] { "COMPUTER_USER_ID","ZONE_ID" }, 1));
			sq1.addJoin(new Join("IEScriptingZone", "IEDotNETFrameworkZone", new String[] {"COMPUTER_USER_ID","ZONE_ID"},new String[] { "COMPUTER_USER_ID","ZONE_ID" }, 1));

			sq1.addSelectColumn(Column.getColumn("IEActiveXZone", "*"));
			sq1.addSelectColumn(Column.getColumn("IEMiscellaneousZone", "*"));
			sq1.addSelectColumn(Column.getColumn("IEDownloadsZone", "*"));
			sq1.addSelectColumn(Column.getColumn("IEUserAuthenticationZone", "*"));
			sq1.addSelectColumn(Column.getColumn("IEScriptingZone", "*"));
			sq1.addSelectColumn(Column.getColumn("IEDotNETFrameworkZone", "*"));

			DataObject existingZone = BSPUtil.getPersistence().get(sq1);

			return Do2JsonConverter.getJsonObject(existingZone);

		} catch (Exception ex) {
			// The three checked types declared by the method are rethrown as they are; any other
			// exception is wrapped in RuntimeException.
			if (ex instanceof DataAccessException) {
				throw (DataAccessException) ex;
			}
			if (ex instanceof JSONException) {
				throw (JSONException) ex;
			}
			if (ex instanceof DynamicValueHandlingException) {
				throw (DynamicValueHandlingException) ex;
			}
			throw new RuntimeException(ex);

		}
	}



	/**
	 * Returns the ZONE_ID of the first IEZones row whose ZONE_NAME equals the given name.
	 */
	public static Long getZoneId(String name) throws DataAccessException {

		SelectQuery sq = new SelectQueryImpl(Table.getTable("IEZones"));
		Criteria cr = new Criteria(new Column("IEZones", "ZONE_NAME"), name, 0);
		sq.setCriteria(cr);
		sq.addSelectColumn(Column.getColumn("IEZones", "ZONE_ID"));

		DataObject dO = BSPUtil.getPersistence().get(sq);

		Long zoneid =(Long) dO.getFirstValue("IEZones", "ZONE_ID");

		return zoneid;


	}





}
