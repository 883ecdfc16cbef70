/*
 * Converts between extension distribution form JSON and the configuration DataObject. dynaFormToDO
 * walks the submitted forms in array order: for each one it either merges the collection's
 * existing configurations into the DataObject or adds a new ConfigDataItem row, then hands the
 * form and DataObject to ExtensionDistributionHandler to write the payload. DOToJSONObject asks
 * the same handler to read the payload back as JSON.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.bmp.server.extension.Distribution.ExtensionDistributionHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.http.HttpException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ExtensionDistributionFormBean extends BMPDefaultFormBean{

	/**
	 * Names ExtensionDistributionConfigRel as the table, keyed by CONFIG_DATA_ITEM_ID.
	 */
	public Map getTables() {
		HashMap tables = new HashMap();
		tables.put("ExtensionDistributionConfigRel", "CONFIG_DATA_ITEM_ID");
		return tables;
	}

	@SuppressWarnings("unchecked")
	public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException {
		// The array index doubles as EXECUTION_ORDER, so three forms get orders 0, 1 and 2.
		int executionOrder = dynaActionForm.length;
		try {
			for(int k = 0; k < executionOrder; k++) {
				JSONObject dynaForm = dynaActionForm[k];
				Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
				Row configData = dataObject.getRow("ConfigData");
				Object configDataID = configData.get("CONFIG_DATA_ID");
				boolean isAdded = false;
				Row payloadRow=null;
				// optLong gives 0 when the key is absent, so a form without an ID takes the
				// new-item branch.
				if(configDataItemID!=null && configDataItemID>0) {
					// For an existing item, every configuration of the collection is merged into
					// dataObject so the handler sees the stored rows.
					List<DataObject> DOList = BMPConfigUtil.getConfigurations((Long)dataObject.getFirstValue("CfgDataToCollection", "COLLECTION_ID"));
					Iterator<DataObject> DOIterator = DOList.iterator();
					while(DOIterator.hasNext()){
						dataObject.merge(DOIterator.next());
					}
				} else {
					Row dataItemRow = null;
					dataItemRow = new Row("ConfigDataItem");
					dataItemRow.set("CONFIG_DATA_ID", configDataID);
					dataItemRow.set("EXECUTION_ORDER", k);
					dataObject.addRow(dataItemRow);
					// The new row's ID is a UniqueValueHolder. Its plain value goes into
					// multipleConfigForm, while dynaForm receives the holder itself.
					Object val = ((UniqueValueHolder) dataItemRow.get("CONFIG_DATA_ITEM_ID")).getValue();
					multipleConfigForm.put("CONFIG_DATA_ITEM_ID", val);
					dynaForm.put("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
				}
				// A ConfigData ID that is still a UniqueValueHolder marks the ConfigData row as
				// added in this request.
				if(configDataID instanceof UniqueValueHolder) {
					isAdded = true;
				}
				dynaForm.put("data_object", dataObject);
				dynaForm.put("is_added", isAdded);
				new ExtensionDistributionHandler().addOrUpdateExtensionPayload(dynaForm);	
			}
		} catch(HttpException exp) {
			// HttpException is rethrown unchanged. Any other exception is logged and wrapped as
			// SyMException 1002.
			throw exp;
		}catch (Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
			throw new SyMException(1002, exp.getCause());
		}
	}

	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
		JSONObject response = new JSONObject();
		try {
			// An empty DataObject yields an empty JSON object.
			if(!dataObject.isEmpty()) {
				JSONObject json= new JSONObject();
				json.put("data_object", dataObject);
				response = new ExtensionDistributionHandler().getExtensionPayloadDetails(json);
				// Adds the item ID taken from the first ExtensionDistributionConfigRel row.
				response.put("CONFIG_DATA_ITEM_ID",dataObject.getFirstValue("ExtensionDistributionConfigRel", "CONFIG_DATA_ITEM_ID"));
			}
			return response;
			} catch (Exception exp) {
				Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
				throw new SyMException(1002, exp.getCause());
			}		
	}
}
