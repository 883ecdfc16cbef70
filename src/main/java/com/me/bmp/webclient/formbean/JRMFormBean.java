/*
 * Converts Java rules settings between submitted form JSON and persistence DataObjects, and copies
 * them from one configuration into another. dynaFormToDO walks the submitted forms in order. For
 * each one it either adds a new ConfigDataItem row or merges the stored configurations for the
 * collection. It then passes the DataObject to JavaRulesManagerHandler and reads the updated one
 * back, so each form builds on the result of the previous one. DOToJSONObject hands reading to the
 * same handler, and cloneConfigDO copies ConfigDataItem rows plus the payload tables named by
 * getTables, relinking each copy to the clone's ids.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerHandler;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.http.HttpException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JRMFormBean extends BMPDefaultFormBean {

	/**
	 * Returns the Java Settings payload tables mapped to the column that links
	 * them to their parent row
	 * 
	 * @return tables
	 */
	public Map getTables() {
		// Each value is the link column of its table. cloneConfigDO picks source rows whose link
		// column equals the source item's CONFIG_DATA_ITEM_ID, and writes the cloned item's id
		// into that same column.
		HashMap tables = new HashMap();

		tables.put("JRMConfigDataItems", "JRM_CONFIG_DATA_ITEM_ID");
		tables.put("JRMForGroupDomains", "JRM_COLLECTION_ID");
		tables.put("JRMForUrlDomains", "JRM_COLLECTION_ID");
		tables.put("JRMForCertDomains", "JRM_COLLECTION_ID");
		
		return tables;
	}
	
	/**
	 * Setting dynaform value to dataBean
	 * 
	 * @param multipleConfigForm
	 * @param dynaActionForm
	 * @param dataObject
	 * @throws SyMException
	 */
	public void dynaFormToDO(JSONObject multipleConfigForm,
			JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
		// The loop index k is used as EXECUTION_ORDER for new items, so three forms give the
		// orders 0, 1 and 2.
		int executionOrder = dynaActionForm.length;
		try {
			for (int k = 0; k < executionOrder; k++) {

				JSONObject dynaForm = dynaActionForm[k];
				BSPProfileFacade pro = new BSPProfileFacade();
				// Only the first URLS entry's WEBDOMAIN_IDS is validated. If validation throws an
				// HttpException, it reaches the caller unwrapped.
				if(dynaForm.optJSONArray("URLS") != null) {
					JSONArray site = dynaForm.getJSONArray("URLS").getJSONObject(0).getJSONArray("WEBDOMAIN_IDS");
					pro.validateSiteId(site);
				}
				// A missing key reads as 0 here, so a form without an item id, or with one of 0 or
				// less, takes the new-row branch.
				Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
				Row configData = dataObject
						.getRow("ConfigData");
				// When the parent ConfigData row is itself new, this id is a UniqueValueHolder
				// rather than a stored value; the check further down relies on that.
				Object configDataID = configData.get("CONFIG_DATA_ID");

				boolean isAdded = false;
				Row payloadRow = null;
				if ( configDataItemID == null || configDataItemID <=  0) {
					Row dataItemRow = null;
					dataItemRow = new Row(
							"ConfigDataItem");
					dataItemRow.set("CONFIG_DATA_ID", configDataID);
					dataItemRow.set("EXECUTION_ORDER", k);

					dataObject.addRow(dataItemRow);
					// The id of the row just added is stored in both the outer form and the
					// current form, so the handler can link payload rows to it.
					Object val = (UniqueValueHolder) dataItemRow
							.get("CONFIG_DATA_ITEM_ID");
					multipleConfigForm.put("CONFIG_DATA_ITEM_ID", val);
					dynaForm.put("CONFIG_DATA_ITEM_ID",
							dataItemRow.get("CONFIG_DATA_ITEM_ID"));

				} else {
					// For an existing item, every configuration stored for the collection in
					// CfgDataToCollection is merged into the working DataObject before the handler
					// sees it.
					List<DataObject> DOList = BMPConfigUtil
							.getConfigurations((Long) dataObject.getFirstValue(
									"CfgDataToCollection", "COLLECTION_ID"));
					Iterator<DataObject> DOIterator = DOList.iterator();
					while (DOIterator.hasNext()) {
						dataObject.merge(DOIterator.next());
					}

				}
				// is_added depends only on whether the parent ConfigData id is a placeholder, not
				// on which branch above ran.
				if (configDataID instanceof UniqueValueHolder) {
					isAdded = true;
				} 

				dynaForm.put("data_object", dataObject);
				dynaForm.put("is_added", isAdded);

				JavaRulesManagerHandler.getInstance()
				.addJavaRulesManagerPayload(dynaForm);
				// The DataObject is read back from the form after the handler runs, so the next
				// iteration works on whatever object the handler left there.
				dataObject = (DataObject) dynaForm.get("data_object");

			}
		} catch (HttpException exp) {
			// HttpException keeps its own type; any other exception is logged and wrapped as
			// SyMException 1002, with the original exception as its cause.
			throw exp;
		} catch (Exception exp) {

			// The original exception is passed on as the cause of the wrapping SyMException.
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,
					"Exception in creating payload", exp);
			throw new SyMException(1002,
					exp);

		}

	}
	
	
	/**
	 * Setting DataBean to JSONObject
	 * 
	 * @param dataObject
	 * @param configId
	 * @return jsonObject
	 * @throws SyMException
	 */
	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId)
			throws SyMException {

		JSONObject response = new JSONObject();
		try {

			// An empty DataObject skips the handler and returns an empty JSONObject.
			if (!dataObject.isEmpty()) {
				JSONObject json = new JSONObject();
				json.put("data_object", dataObject);
				response = JavaRulesManagerHandler.getInstance()
						.getJavaSettings(json);

			}

			return response;
		} catch (Exception exp) {

			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,
					"Exception in creating payload", exp);
			// Unlike dynaFormToDO, only the cause of the caught exception is attached, not the
			// exception itself.
			throw new SyMException(1002,
					exp.getCause());

		}
	}
	
	/**
	 * Cloning the ConfigDataDO
	 * 
	 * @param configID
	 *            Integer value of configuration Id for cloning
	 * @param configDOFromDB
	 *            DataObject to be cloned
	 * @param cloneConfigDO
	 *            DataObject for saving the clone
	 */
	@Override
	public void cloneConfigDO(Integer configID, DataObject configDOFromDB,
			DataObject cloneConfigDO) throws DataAccessException {

		// If either DataObject is empty, nothing is copied.
		if (configDOFromDB.isEmpty() || cloneConfigDO.isEmpty()) {
			return;
		}
		// configID selects the clone's ConfigData row, whose CONFIG_DATA_ID becomes the new parent
		// id for every copied row.
		Criteria criteria = new Criteria(Column.getColumn("ConfigData",
				"CONFIG_ID"), new Integer(configID.intValue()),
				0);
		Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData",
				"CONFIG_DATA_ID", criteria);

		Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");

		// A single JRMCollection row is added, keyed by the cloned ConfigData id, with the first
		// BLOCK_MESSAGE found in the source.
		Row jrmCollection = new Row("JRMCollection");
		jrmCollection.set("JRM_COLLECTION_ID", clonedConfigDataID);
		jrmCollection.set("BLOCK_MESSAGE", configDOFromDB.getFirstValue("JRMCollection", "BLOCK_MESSAGE"));
		cloneConfigDO.addRow(jrmCollection);
		
		while (dataItemIterator.hasNext()) {
			
			Row configDataItemRow = (Row) dataItemIterator.next();
			if (configDataItemRow != null) {

				
				Row clonedConfigDataItemRow = new Row("ConfigDataItem");
				List columns = configDataItemRow.getColumns();
				for (int i = 0; i < columns.size(); i++) {

					String columnName = (String) columns.get(i);
					// No value is set for this column, so the cloned item row gets its own new id
					// instead of the source one.
					if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
							columnName = columnName + "";
					} else if (columnName.equals("CONFIG_DATA_ID")) {

						clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
					} else {

						clonedConfigDataItemRow.set(columnName,
								configDataItemRow.get(columnName));
					}
				}

				cloneConfigDO.addRow(clonedConfigDataItemRow);
				// For each source item, every payload table is scanned for rows linked to that
				// item.
				Map tables = getTables();
				Iterator tableNameIterator = tables.keySet().iterator();
				while(tableNameIterator.hasNext()) {
					String tableName = (String) tableNameIterator.next();
					String notToBeclonedColumn = (String) tables.get(tableName);
					Criteria configDataItemInTable = new Criteria(new Column(tableName, (String)tables.get(tableName)), configDataItemRow.get("CONFIG_DATA_ITEM_ID"),
							0);
					// Payload tables absent from the source DataObject are skipped.
					if(configDOFromDB.containsTable(tableName)) {
						Iterator payloadRowIteraot = configDOFromDB.getRows(tableName,configDataItemInTable);
						while(payloadRowIteraot.hasNext()) {
							Row payloadRow = (Row) payloadRowIteraot.next();
							if (payloadRow != null) {
								Row clonedPayloadRow = new Row(tableName);
								columns = payloadRow.getColumns();
								for (int i = 0; i < columns.size(); i++) {

									String columnName = (String) columns.get(i);
									// The link column gets the cloned item's id. For example, a
									// row linked to source item 5 ends up linked to the new item.
									// Columns whose names contain JRM_URL_ID, JRM_GROUP_ID or
									// JRM_CERT_ID, and columns with null values, are left unset.
									if (columnName.equals(notToBeclonedColumn)) {
										clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
									} else if (!columnName.contains("JRM_URL_ID") && !columnName.contains("JRM_GROUP_ID") && !columnName.contains("JRM_CERT_ID")
											&& payloadRow.get(columnName) != null) {
										clonedPayloadRow.set(columnName,
												payloadRow.get(columnName));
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
