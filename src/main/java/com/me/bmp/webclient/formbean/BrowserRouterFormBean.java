/*
 * Maps browser router forms to ConfigDataItem rows and hands the payload to BrowserRouterHandler,
 * reads router settings back as JSON, and copies one configuration's router rows into another. The
 * router is keyed by its ConfigDataItem id. Cloning writes the new item id as ROUTER_ID, and
 * DOToJSONObject reports ROUTER_ID back as CONFIG_DATA_ITEM_ID. getTables names the payload tables
 * that cloning copies, each with the ROUTER_ID column that ties its rows to the item.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.browserrouter.BrowserRouterHandler;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.api.error.APIHTTPException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserRouterFormBean extends BMPDefaultFormBean {

	/**
	 * Builds a new map on each call, from each payload table to the column holding the item id.
	 * cloneConfigDO selects rows by that column and rewrites it.
	 */
	public Map getTables(){
	 	Map tables = new HashMap();
	 	tables.put("RouterUrlDomainDetails", "ROUTER_ID");
	 	tables.put("RouterGroupDomainDetails", "ROUTER_ID");
	 	tables.put("RouterGlobalSettings", "ROUTER_ID");
		return tables;
	 
	}

	/**
	 * Handles forms in array order, and the index gives EXECUTION_ORDER to each new item.
	 * APIHTTPException, for example from site validation, is rethrown without logging. Other
	 * failures are logged and become SyMException 1002 with that exception's cause.
	 */
	public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject)
			throws SyMException {
		int executionOrder = dynaActionForm.length;
		try {
			for (int k = 0; k < executionOrder; k++) {
				JSONObject dynaForm = dynaActionForm[k];
				BSPProfileFacade pro = new BSPProfileFacade();
				// Every URLS entry's WEBDOMAIN_IDS are validated. A missing or empty URLS
				// fails as SyMException 1002.
				JSONArray urls = dynaForm.getJSONArray("URLS");
				JSONArray site = urls.getJSONObject(0).getJSONArray("WEBDOMAIN_IDS");
				pro.validateSiteId(site);
				for (int u = 1; u < urls.length(); u++) {
					JSONArray laterSite = urls.getJSONObject(u).optJSONArray("WEBDOMAIN_IDS");
					if (laterSite != null) {
						pro.validateSiteId(laterSite);
					}
				}
				// optLong gives 0 for a missing id, which takes the add path.
				Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
					Row configData = dataObject.getRow("ConfigData");
					Object configDataID = configData.get("CONFIG_DATA_ID");
					boolean isAdded = false;
					// On edit, no item row is made. The configurations stored for the collection
					// named by the first CfgDataToCollection row are merged into dataObject, so
					// the handler works on the existing rows.
					if (configDataItemID != null && configDataItemID > 0) {
						//Edit. Config Data Item already exists. So load the existing configurations.
						
						List<DataObject> DOList = BMPConfigUtil.getConfigurations((Long) dataObject.getFirstValue("CfgDataToCollection","COLLECTION_ID"));
						Iterator<DataObject> DOIterator = DOList.iterator();
						while(DOIterator.hasNext())
						{
							dataObject.merge(DOIterator.next());
							
						}
					} else {	// Add. Config Data Item not yet present.
						Row dataItemRow = null;
						dataItemRow  = new Row("ConfigDataItem");
						dataItemRow.set("CONFIG_DATA_ID", configDataID);
						dataItemRow.set("EXECUTION_ORDER", k);
						dataObject.addRow(dataItemRow);
						// multipleConfigForm gets the plain value inside the UniqueValueHolder,
						// while dynaForm keeps the holder itself. With several new forms,
						// multipleConfigForm ends up with the last form's value.
						Object val = ((UniqueValueHolder) dataItemRow.get("CONFIG_DATA_ITEM_ID")).getValue();
						multipleConfigForm.put("CONFIG_DATA_ITEM_ID", val);
						dynaForm.put("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
					}
					
					// isAdded depends on whether the ConfigData id is still a UniqueValueHolder,
					// not on which branch ran above.
					if (configDataID instanceof UniqueValueHolder) {
						isAdded = true;
					}
					dynaForm.put("data_object",dataObject);
					dynaForm.put("is_added",isAdded);
					BrowserRouterHandler.getInstance().addBrowserRouterPayload( dynaForm);
			}
		} catch (APIHTTPException exp) {
			throw (exp);
		} catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
			throw new SyMException(1002, exp.getCause());
		}

	}

	/**
	 * Empty input gives an empty JSON object. Otherwise the handler's settings get
	 * CONFIG_DATA_ITEM_ID set to the first Router row's ROUTER_ID, which is the item id.
	 */
	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
		JSONObject response = new JSONObject();
		try {
			if (!dataObject.isEmpty()) {
				JSONObject json = new JSONObject();
				json.put("data_object", dataObject);
				response = BrowserRouterHandler.getInstance().getRouterSettings(json);
				response.put("CONFIG_DATA_ITEM_ID", dataObject.getFirstValue("Router", "ROUTER_ID"));
			}
		} catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
			throw new SyMException(1002, exp.getCause());
		}
		return response;
	}

	/**
	 * Runs only when both objects hold rows. The target ConfigData row must already be in
	 * cloneConfigDO, where it is found by CONFIG_ID. For each source item it copies the item row,
	 * adds a Router row, and copies the rows of each table from getTables.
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
					for (int i = 0; i < columns.size(); i++) {
						String columnName = (String) columns.get(i);
						// CONFIG_DATA_ITEM_ID is left unset on the copy, and CONFIG_DATA_ID is
						// pointed at the target ConfigData.
						if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
							columnName = columnName + "";
						} else if (columnName.equals("CONFIG_DATA_ID")) {
							clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
						} else {
							clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
						}
					}
					cloneConfigDO.addRow(clonedConfigDataItemRow);
					// The new Router row takes the cloned item's id as ROUTER_ID. OPEN_IN is read
					// from the database for the source item rather than from configDOFromDB, and a
					// failed read ends the clone with a DataAccessException.
					Row routerRow=new Row("Router");
					routerRow.set("ROUTER_ID", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
					Object routerID;
					try {
						routerID = DBUtil.getValueFromDB("Router", "ROUTER_ID",  configDataItemRow.get("CONFIG_DATA_ITEM_ID"), "OPEN_IN");
						routerRow.set("OPEN_IN", routerID);
					} catch (Exception ex) {
						Logger.getLogger("BMPProfileConfigLogger").log(Level.SEVERE, " *** Exception while cloning Browser Router Profile ***", ex);
						throw new DataAccessException(ex);
					}
					
					cloneConfigDO.addRow(routerRow);
					
					Map tables= getTables();
					Iterator tableNameIterator = tables.keySet().iterator();// 1st iteration loop. table name
					while (tableNameIterator.hasNext()) 
					{
						String tableName = (String) tableNameIterator.next();
						String notToBeclonedColumn = (String) tables.get(tableName);
						// Tables absent from the source object are skipped. Rows are picked where
						// the table's item-id column equals the source item id.
						if (configDOFromDB.containsTable(tableName)) 
						{
							Criteria configDataItemInTable = new Criteria(new Column(tableName, (String) tables.get(tableName)), configDataItemRow.get("CONFIG_DATA_ITEM_ID"),
									QueryConstants.EQUAL); // here dynamic table name
							Iterator payloadRowIteraot = configDOFromDB.getRows(tableName, configDataItemInTable);
							while (payloadRowIteraot.hasNext()) 
							{
								Row payloadRow = (Row) payloadRowIteraot.next();// dynamic table_name object
								if (payloadRow != null) 
								{
									Row clonedPayloadRow = new Row(tableName);// dynamic table's clone row
									columns = payloadRow.getColumns();
									for (int i = 0; i < columns.size(); i++)// all the columns from the table
									{
										String columnName = (String) columns.get(i);
										// The item-id column is switched to the cloned item.
										// Columns whose name contains DETAIL_ID, and
										// ROUTER_GLOBAL_SETTING_ID, are left unset so the copy
										// does not carry the source row's own id. Null source
										// values are not set either.
										if (columnName.equals(notToBeclonedColumn)) {
											clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
										} else if (!columnName.contains("DETAIL_ID") && !columnName.equals("ROUTER_GLOBAL_SETTING_ID") ) // to make distinct
										{
											if (payloadRow.get(columnName) != null) {
												clonedPayloadRow.set(columnName, payloadRow.get(columnName));
											}
										}
									}
									cloneConfigDO.addRow(clonedPayloadRow);
								}
							}
						}
					}
				}
			}
		}
	}

}
