/*
 * Turns submitted bookmark forms into ConfigDataItem and payload rows of a DataObject, reads them
 * back as settings JSON through BookmarkHandler, and copies one configuration's bookmark rows into
 * another. Cloning goes through the source DataObject one ConfigDataItem at a time. Top-level
 * folders go to cloneRetundant, which recreates each folder as a new Sites row and recurses into
 * its WebDomainGroupMapping children. Ungrouped sites only get their BookmarkDetails and
 * BookmarkConfigurations copied. Every copied row is built by cloneRow from an exclude list of
 * columns to overwrite or leave unset.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.bookmarkmanager.BookmarkHandler;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.api.error.APIHTTPException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSPBookmarkFormBean extends BMPDefaultFormBean {

	/**
	 * Handles forms in array order, and the array index becomes the EXECUTION_ORDER of any new
	 * ConfigDataItem, so the third form gets 2. Forms whose CONFIG_ID has no entry in
	 * ConfigRetriever.tablemapper are skipped. APIHTTPException is logged and rethrown unchanged.
	 * Any other failure is logged and becomes SyMException 1002 carrying that exception's cause.
	 */
	public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject)
			throws SyMException {
		int executionOrder = dynaActionForm.length;
		try {
			for (int k = 0; k < executionOrder; k++) {
				JSONObject dynaForm = dynaActionForm[k];
				ConfigRetriever.getInstance();
				String tableName = (String) ConfigRetriever.tablemapper.get(dynaForm.get("CONFIG_ID"));
				// optLong yields 0 when the key is absent, so a form without an id takes the add
				// path below.
				Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
				if (tableName != null) {
					Row dataItemRow = null;
					Row configData = dataObject.getRow("ConfigData");
					Object configDataID = configData.get("CONFIG_DATA_ID");
					boolean isAdded = false;
					// On edit the item must already be in dataObject. If no row matches,
					// dataItemRow is null and the calls below fail, which surfaces as SyMException
					// 1002.
					if (configDataItemID != null && configDataItemID > 0) {
						// Edit. Config Data Item already exists. So modify payload.

						dataItemRow = dataObject.getRow("ConfigDataItem", new Criteria(new Column("ConfigDataItem", "CONFIG_DATA_ITEM_ID"),
								configDataItemID, QueryConstants.EQUAL));
						// The item's BookmarkDetails and BookmarkConfigurations rows are deleted
						// straight from the database, not from dataObject, and before the handler
						// runs. The rows rebuilt from this form are then all that remain for the
						// item.
						DeleteQuery dq = new DeleteQueryImpl("BookmarkDetails");
						dq.setCriteria(new Criteria(new Column("BookmarkDetails", "CONFIG_DATA_ITEM_ID"),
								dataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
						DataAccess.delete(dq);
						dq = new DeleteQueryImpl("BookmarkConfigurations");
						dq.setCriteria(new Criteria(new Column("BookmarkConfigurations", "CONFIG_DATA_ITEM_ID"),
								dataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
						DataAccess.delete(dq);
					} else { // Add. Config Data Item not yet present.
						dataItemRow = new Row("ConfigDataItem");
						dataItemRow.set("CONFIG_DATA_ID", configDataID);
						dataItemRow.set("EXECUTION_ORDER", k);
						dataObject.addRow(dataItemRow);
						isAdded = true;
					}
					// The handler reads the item id from config_data_item_id. On add, this is the
					// id held by the row just added to dataObject.
					dynaForm.put("config_data_item_id", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
					BookmarkHandler bh = new BookmarkHandler();
					// addManagedBookmarksInRepo must leave a DataObject under data_object and a
					// bookmark_ids array in the form. The first is merged into dataObject, and the
					// second drives the payload rows.
					bh.addManagedBookmarksInRepo(dynaForm);
					dataObject.merge((DataObject) dynaForm.get("data_object"));
					JSONArray bookmarkids = dynaForm.getJSONArray("bookmark_ids");
					// _IS_CONF_ADDED is put only after the handler call, so the handler does not
					// see it during that call.
					dynaForm.put("_IS_CONF_ADDED", isAdded);
					// Each bookmark id gets one row in the mapped table, linking the item to that
					// SITE_ID. An empty bookmark_ids adds none.
					for (int j = 0; j < bookmarkids.length(); j++) {
						Row payloadRow = new Row(tableName);
						payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
						payloadRow.set("SITE_ID", bookmarkids.get(j));
						dataObject.addRow(payloadRow);
					}

				}
			}
		} catch (APIHTTPException ex) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", ex);
			throw (ex);
		} catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
			throw new SyMException(1002, exp.getCause());
		}

	}

	/**
	 * An empty dataObject yields an empty JSON object without calling the handler. Otherwise the
	 * whole dataObject is passed under data_object, and the handler's result is returned.
	 */
	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
		JSONObject response = new JSONObject();
		try {
			if (!dataObject.isEmpty()) {
				JSONObject json = new JSONObject();
				json.put("data_object", dataObject);
				response = new BookmarkHandler().getBookmarkSettings(json);
			}
		} catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
			throw new SyMException(1002, exp.getCause());
		}
		return response;
	}

	/**
	 * Does nothing unless both objects hold rows. The target ConfigData row must already be in
	 * cloneConfigDO, where it is found by CONFIG_ID. Each source ConfigDataItem is then copied
	 * with that row's id, together with its folders, sites, details and configurations.
	 */
	@Override
	public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
		if (!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty()) {
			Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer(configID), QueryConstants.EQUAL);
			Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
			Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
			while (dataItemIterator.hasNext()) {
				Row configDataItemRow = (Row) dataItemIterator.next();
				if (configDataItemRow != null) {
					Row clonedConfigDataItemRow = new Row("ConfigDataItem"); // ConfigDataItemRow
					List columns = configDataItemRow.getColumns();
					// Copies every column except two: CONFIG_DATA_ITEM_ID is left unset on the
					// copy, and CONFIG_DATA_ID is pointed at the target ConfigData.
					for (int i = 0; i < columns.size(); i++) {
						String columnName = (String) columns.get(i);
						if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
							columnName = columnName + "";
						} else if (columnName.equals("CONFIG_DATA_ID")) {
							clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
						} else {
							clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
						}
					}
					cloneConfigDO.addRow(clonedConfigDataItemRow);
					String notToBeclonedColumn ="CONFIG_DATA_ITEM_ID";
					// Folders are SITE_TYPE 20 and sites are 1. Both are read from the whole
					// source object; only those whose details belong to the current item are copied.
					Criteria itemDetailsCriteria = new Criteria(new Column("BookmarkDetails","CONFIG_DATA_ITEM_ID"),configDataItemRow.get("CONFIG_DATA_ITEM_ID"), 0);
					Iterator folderToBeClonedItr = configDOFromDB.getRows("Sites", new Criteria(new Column("Sites", "SITE_TYPE"),20,0));
					Iterator sitesToBeCloned = configDOFromDB.getRows("Sites", new Criteria(new Column("Sites", "SITE_TYPE"),1,0));
					JSONObject requestJSON =new JSONObject();
					try {
					// requestJSON carries the cloned item's id and both DataObjects into
					// cloneRetundant, and the same object is reused for every folder.
					requestJSON.put("config_data_item_id",clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
					requestJSON.put("config_do", configDOFromDB);
					requestJSON.put("result_do", cloneConfigDO);
					//For cloning folders
					while (folderToBeClonedItr.hasNext()) {
						// Each top-level folder of the current item is copied, with its subtree, by
						// cloneRetundant.
						Row folderRow = (Row) folderToBeClonedItr.next();
						// A folder that appears as a WEB_DOMAIN_ID in a mapping is the child of
						// another folder. It is recreated when cloneRetundant recurses into its
						// parent, so copying it here as well would make a second copy.
						if (configDOFromDB.getRow("WebDomainGroupMapping", new Criteria(new Column("WebDomainGroupMapping","WEB_DOMAIN_ID"),folderRow.get("SITE_ID"), 0)) != null
								|| configDOFromDB.getRow("BookmarkDetails", new Criteria(new Column("BookmarkDetails","SITE_ID"),folderRow.get("SITE_ID"), 0)
										.and(itemDetailsCriteria)) == null) {
							continue;
						}
						// site_id must be set again for each folder because cloneRetundant
						// overwrites it with child folder ids while recursing.
						requestJSON.put("site_id", (Long) folderRow.get("SITE_ID"));
						cloneRetundant(requestJSON);
					}
					//for cloning sites
					while (sitesToBeCloned.hasNext()) {
						Row siteRow = (Row) sitesToBeCloned.next();
						//For cloning bookmark details
						Row bookmarkdetails1=	configDOFromDB.getRow("BookmarkDetails", new Criteria(new Column("BookmarkDetails","SITE_ID"),siteRow.get("SITE_ID"), 0)
								.and(itemDetailsCriteria));
						// A site without details of the current item is skipped, and its
						// configurations are not copied either.
						if(bookmarkdetails1 !=null) {
							JSONObject excludeTwo1 = new JSONObject();
							excludeTwo1.put("column_name", "CONFIG_DATA_ITEM_ID");
							excludeTwo1.put("column_value", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
							JSONObject excludeThree1 = new JSONObject();
							excludeThree1.put("column_name", "BK_UNIQUE_ID");
							JSONArray excludeArray1 = new JSONArray();
							excludeArray1.put(excludeTwo1);
							excludeArray1.put(excludeThree1);
							// BK_UNIQUE_ID is left unset in the copy; the item id is switched to
							// the cloned item.
							// Details of a site inside a folder are copied by cloneRetundant.
							if (configDOFromDB.getRow("WebDomainGroupMapping", new Criteria(new Column("WebDomainGroupMapping","WEB_DOMAIN_ID"),siteRow.get("SITE_ID"), 0)) == null) {
								// The copy keeps the source SITE_ID, so the cloned details refer
								// to the same Sites row.
								cloneConfigDO.addRow(this.cloneRow(bookmarkdetails1, excludeArray1));
							}
							//for cloning bookmark configuration
							Row bookmarkConfigurations= configDOFromDB.getRow("BookmarkConfigurations", new Criteria(new Column("BookmarkConfigurations","SITE_ID"),siteRow.get("SITE_ID"), 0));
							// Configurations are looked up by SITE_ID alone, without the item
							// criteria, and are copied for grouped and ungrouped sites alike.
							// SITE_ID is set to its own value, so only the item id changes and
							// BK_UNIQUE_ID is left unset.
							if(bookmarkConfigurations !=null){
								JSONObject excludeOne = new JSONObject();
								excludeOne.put("column_name", "SITE_ID");
								excludeOne.put("column_value", siteRow.get("SITE_ID"));
								JSONObject excludeTwo = new JSONObject();
								excludeTwo.put("column_name", "CONFIG_DATA_ITEM_ID");
								excludeTwo.put("column_value", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
								JSONObject excludeThree = new JSONObject();
								excludeThree.put("column_name", "BK_UNIQUE_ID");
								JSONArray excludeArray = new JSONArray();
								excludeArray.put(excludeOne);
								excludeArray.put(excludeTwo);
								excludeArray.put(excludeThree);
								cloneConfigDO.addRow(this.cloneRow(bookmarkConfigurations, excludeArray));
								
							}
						}
					}
					} catch (JSONException e) {
						// A JSON failure is only logged. Rows already added for this item stay in
						// cloneConfigDO, and cloning goes on with the next item.
						Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in cloning payload", e);
					}
				}
			}
		}
	}


	
	/**
	 * Recreates the folder named by site_id as a new Sites row of SITE_TYPE 20 in result_do,
	 * setting only that column, and returns the new row's SITE_ID as the new folder id. For
	 * example, folder A holding folder B, which holds site s, yields new folders A' and B',
	 * mappings A' to B' and B' to s, and copied details for A', B' and s where the source has
	 * them.
	 */
	public Object cloneRetundant(JSONObject jsonObject) throws DataAccessException, JSONException {
		Row row = new Row("Sites");
		row.set("SITE_TYPE", 20);
		DataObject result = (DataObject) jsonObject.get("result_do");
		DataObject config = (DataObject) jsonObject.get("config_do");
		result.addRow(row);
		//For cloning bookmark details
		Long site_id =jsonObject.getLong("site_id");
		// The folder's details, and its configurations below, are looked up by SITE_ID alone. Each
		// copy is moved to the new folder id and the cloned item, with BK_UNIQUE_ID left unset.
		Row bookmarkdetails=	config.getRow("BookmarkDetails", new Criteria(new Column("BookmarkDetails","SITE_ID"),site_id, 0));
		if(bookmarkdetails !=null) {
			JSONObject excludeOne = new JSONObject();
			excludeOne.put("column_name", "SITE_ID");
			excludeOne.put("column_value", row.get("SITE_ID"));
			JSONObject excludeTwo = new JSONObject();
			excludeTwo.put("column_name", "CONFIG_DATA_ITEM_ID");
			excludeTwo.put("column_value", jsonObject.get("config_data_item_id"));
			JSONObject excludeThree = new JSONObject();
			excludeThree.put("column_name", "BK_UNIQUE_ID");
			JSONArray excludeArray = new JSONArray();
			excludeArray.put(excludeOne);
			excludeArray.put(excludeTwo);
			excludeArray.put(excludeThree);
			result.addRow(this.cloneRow(bookmarkdetails, excludeArray));
		}
		//For cloning bookmark configurations
		Row bookmarkConfigurations= config.getRow("BookmarkConfigurations", new Criteria(new Column("BookmarkConfigurations","SITE_ID"),site_id, 0));
		if(bookmarkConfigurations !=null) {
			JSONObject excludeOne = new JSONObject();
			excludeOne.put("column_name", "SITE_ID");
			excludeOne.put("column_value", row.get("SITE_ID"));
			JSONObject excludeTwo = new JSONObject();
			excludeTwo.put("column_name", "CONFIG_DATA_ITEM_ID");
			excludeTwo.put("column_value", jsonObject.get("config_data_item_id"));
			JSONObject excludeThree = new JSONObject();
			excludeThree.put("column_name", "BK_UNIQUE_ID");
			JSONArray excludeArray = new JSONArray();
			excludeArray.put(excludeOne);
			excludeArray.put(excludeTwo);
			excludeArray.put(excludeThree);
			result.addRow(this.cloneRow(bookmarkConfigurations, excludeArray));
		}

		//For cloning webdomain to group mapping
		Iterator groupMappingItr = config.getRows("WebDomainGroupMapping", new Criteria(new Column("WebDomainGroupMapping","GROUP_ID"),site_id, 0));
		// Each child mapping under this folder is handled by the child's SITE_TYPE, and children
		// of any other type are not copied.
		while (groupMappingItr.hasNext()) {
			Row webdomainGroupMapRow =(Row) groupMappingItr.next();
			Long sub_id = (Long) webdomainGroupMapRow.get("WEB_DOMAIN_ID");
			Row siteTypeRow = config.getRow("Sites", new Criteria(new Column("Sites","SITE_ID"),sub_id, 0));
			// The child must have a Sites row in config, since its type is read without a null
			// check.
			int type =(Integer) siteTypeRow.get("SITE_TYPE");
			if(type==20) {
				// site_id is pointed at the child before recursing. The recursive call adds the
				// child's whole subtree to result before this mapping, and its return value
				// becomes WEB_DOMAIN_ID. GROUP_ID becomes the new parent id, and
				// GROUP_TO_WEB_DOMAIN is left unset.
				jsonObject.put("site_id", sub_id);
				JSONObject excludeOne = new JSONObject();
				excludeOne.put("column_name", "WEB_DOMAIN_ID");
				excludeOne.put("column_value", this.cloneRetundant(jsonObject));
				JSONObject excludeTwo = new JSONObject();
				excludeTwo.put("column_name", "GROUP_ID");
				excludeTwo.put("column_value", row.get("SITE_ID"));
				JSONObject excludeThree = new JSONObject();
				excludeThree.put("column_name", "GROUP_TO_WEB_DOMAIN");
				JSONArray excludeArray = new JSONArray();
				excludeArray.put(excludeOne);
				excludeArray.put(excludeTwo);
				excludeArray.put(excludeThree);
				result.addRow(this.cloneRow(webdomainGroupMapRow, excludeArray));
			}else  if(type==1) {
				// A child site is not recreated: its mapping keeps WEB_DOMAIN_ID and only moves to
				// the new folder. Its BookmarkDetails, looked up by SITE_ID alone, are copied onto
				// the cloned item with the same SITE_ID.
				JSONObject excludeTwo = new JSONObject();
				excludeTwo.put("column_name", "GROUP_ID");
				excludeTwo.put("column_value", row.get("SITE_ID"));
				JSONObject excludeThree = new JSONObject();
				excludeThree.put("column_name", "GROUP_TO_WEB_DOMAIN");
				JSONArray excludeArray = new JSONArray();
				excludeArray.put(excludeTwo);
				excludeArray.put(excludeThree);
				result.addRow(this.cloneRow(webdomainGroupMapRow, excludeArray));
				Row bookmarkdetails1=	config.getRow("BookmarkDetails", new Criteria(new Column("BookmarkDetails","SITE_ID"),sub_id, 0));
				if(bookmarkdetails1 !=null) {
					JSONObject excludeTwo1 = new JSONObject();
					excludeTwo1.put("column_name", "CONFIG_DATA_ITEM_ID");
					excludeTwo1.put("column_value", jsonObject.get("config_data_item_id"));
					JSONObject excludeThree1 = new JSONObject();
					excludeThree1.put("column_name", "BK_UNIQUE_ID");
					JSONArray excludeArray1 = new JSONArray();
					excludeArray1.put(excludeTwo1);
					excludeArray1.put(excludeThree1);
					result.addRow(this.cloneRow(bookmarkdetails1, excludeArray1));
				}

			}

		}
		return row.get("SITE_ID");


	}

	/**
	 * Copies row into a new row of the same table, going over row.getColumns(). Entry names absent
	 * from the row have no effect. For example, a row with SITE_ID 5, CONFIG_DATA_ITEM_ID 7 and
	 * BK_UNIQUE_ID 9, cloned with SITE_ID set to 12, CONFIG_DATA_ITEM_ID set to 30 and a bare
	 * BK_UNIQUE_ID entry, gives SITE_ID 12, CONFIG_DATA_ITEM_ID 30, no BK_UNIQUE_ID, and every
	 * other column unchanged.
	 */
	public Row cloneRow(Row row, JSONArray excludeArray ) throws JSONException {
		Row returnRow = new Row(row.getTableName());
		HashMap excludeColumns = new HashMap();
		for(int i=0 ;i < excludeArray.length();i++) {
			JSONObject temp= excludeArray.getJSONObject(i);
			if(temp.has("column_value")) {
				excludeColumns.put(temp.getString("column_name"),temp.get("column_value"));
			}else {
				// An entry without column_value is stored as the marker auto, which the loop below
				// reads as leaving the column unset.
				excludeColumns.put(temp.getString("column_name"),"auto");
			}
		}
		Iterator columnItr = row.getColumns().listIterator();
		while(columnItr.hasNext()) {
			String columnName = (String) columnItr.next();
			// Columns with no entry, or whose stored value is null, keep the source value.
			if(excludeColumns.get(columnName)==null) {
				returnRow.set(columnName, row.get(columnName));
			}else if(excludeColumns.get(columnName)!="auto") {
				returnRow.set(columnName,excludeColumns.get(columnName));
			}
		}
		return returnRow;
	}
}
