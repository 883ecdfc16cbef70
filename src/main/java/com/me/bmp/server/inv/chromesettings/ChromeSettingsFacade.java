/*
 * Reads a device's stored Chrome content and privacy restriction rows and turns them into JSON
 * with readable values. getChromeSettings joins the two tables on MANAGED_RESOURCE_ID for one
 * resource and converts the resulting DataObject to JSON, keyed by table with an array of rows.
 * getChromeSettingsData takes the device id from a request message, calls getChromeSettings, and
 * flattens each table's rows into one object, mapping integer codes to enabled, disabled or
 * prompt.
 */
package com.me.bmp.server.inv.chromesettings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.persistence.xml.DynamicValueHandlingException;
import com.me.bmp.server.util.BSPUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChromeSettingsFacade {
	private static final String ENABLE = "enabled";
	private static final String DISABLE = "disabled";
	private static final String PROMPT = "prompt";
	
	
	public JSONObject getChromeSettings(Long resourceId) throws JSONException, DataAccessException, DynamicValueHandlingException {
		try {
			SelectQuery sq1 = new SelectQueryImpl(Table
					.getTable("InvChromeContentRestrict"));
			// Restricts the query to rows whose MANAGED_RESOURCE_ID equals resourceId.
			Criteria cr1 = new Criteria(Column.getColumn(
					"InvChromeContentRestrict", "MANAGED_RESOURCE_ID"),
					resourceId, 0);
			sq1.setCriteria(cr1);
			sq1.addJoin(new Join("InvChromeContentRestrict",
					"InvChromePrivacyRestrict",
					new String[] { "MANAGED_RESOURCE_ID" },
					new String[] { "MANAGED_RESOURCE_ID" }, 1));
			sq1.addSelectColumn(Column.getColumn("InvChromeContentRestrict",
					"*"));
			sq1.addSelectColumn(Column
					.getColumn("InvChromePrivacyRestrict", "*"));
			DataObject existingZone = BSPUtil.getPersistence().get(sq1);

			return Do2JsonConverter.getJsonObject(existingZone);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public JSONObject getChromeSettingsData (JSONObject message) throws JSONException, DataAccessException, DynamicValueHandlingException, Exception {
		Long resourceId = message.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("device_id");
		JSONObject data = getChromeSettings(resourceId);
		JSONObject resultData = new JSONObject();
		// One pass per table key; each value is read as a JSONArray of rows.
		for(Iterator<?> keys = data.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			JSONArray value = data.getJSONArray(key);
			JSONObject tmp = new JSONObject();
			// All rows of a table go into the same tmp object, so a column in a later row
			// overwrites the same column from an earlier row.
			for(int i=0;i<value.length();i++) {
				JSONObject tableVal = value.getJSONObject(i);
				for(Iterator<?> rowkeys = tableVal.keys(); rowkeys.hasNext();) {
					String rowkey = (String) rowkeys.next();
					String result = "";
					Object finalvalue = tableVal.get(rowkey.toLowerCase());
					// Stored setting codes: 0 = enabled, 1 = disabled, 2 = prompt
					if (finalvalue instanceof Integer) {
						if (((Integer) finalvalue).intValue() == 0) {
							result = ENABLE;
						} else if (((Integer) finalvalue).intValue() == 1) {
							result = DISABLE;
						} else if (((Integer) finalvalue).intValue() == 2) {
							result = PROMPT;
						}
					} else {
						result = String.valueOf(finalvalue);
					}
					tmp.put(rowkey, result);
				}
			}
			resultData.put(key, tmp);
		}
		return resultData;
	}
}
