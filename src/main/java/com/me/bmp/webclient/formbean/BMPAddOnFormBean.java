/*
 * Converts add-on management configuration forms to and from persistence DataObjects and clones
 * such configurations. dynaFormToDO attaches each submitted form to a ConfigDataItem row and
 * passes the form, with the DataObject, to AddOnManagementHandler to build the add-on payload
 * rows. DOToJSONObject reads those settings back through the same handler. cloneConfigDO copies
 * the item rows and their add-on payload rows into a target DataObject. getTables supplies the
 * tables it copies, each paired with the column it does not copy as is.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.me.bmp.server.addonmanagement.AddOnManagementHandler;
import com.me.bmp.server.config.BMPConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.http.HttpException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPAddOnFormBean extends BMPDefaultFormBean {

    /**
     * Maps each add-on payload table to its ID column. cloneConfigDO walks these tables in HashMap
     * order and uses each value as the column it does not copy from the source.
     */
    public Map getTables() {
        HashMap tables=new HashMap();
        tables.put("AddOnManagement","ADD_ON_MANAGEMENT_ID");
        tables.put("AddOnManagementBinaries","ADD_ON_MANAGEMENT_ID");
        tables.put("ConfiguredAddOnPermissions","ADD_ON_PERMISSION_ID");
        tables.put("ConfigPerAppAddOnSitePermissions","ADD_ON_SITE_PERMISSION_ID");
        tables.put("AddOnManagementIEPolicies","ADD_ON_MANAGEMENT_ID");
        tables.put("AddOnManagementChromePolicies", "ADD_ON_MANAGEMENT_ID");
        tables.put("AddOnManagementFirefoxPolicies","ADD_ON_MANAGEMENT_ID");
        tables.put("AddOnConfigDataItemRel","ADD_ON_CONF_REL_ID");
        return tables;
    }
    
    /**
     * Forms are handled in array order, and k becomes the EXECUTION_ORDER of any new item row.
     */
    public void dynaFormToDO(JSONObject multipleConfigForm,JSONObject[] dynaActionForm,DataObject dataObject) throws SyMException{
        int executionOrder = dynaActionForm.length;
        Object val ;
        try{
                for(int k=0; k<executionOrder;k++){
                    JSONObject dynaForm = dynaActionForm[k];
                    // optLong yields 0 when the key is missing, so the value is never null here,
                    // and a form without an item ID takes the new-item branch.
                    Long configDataItemID=dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                    Row configData = dataObject.getRow("ConfigData");
                    Object configDataID = configData.get("CONFIG_DATA_ID");
                    boolean isAdded= false;
                    Row payloadRow = null;
                
                // For an existing item, all stored configurations of the collection are merged
                // into the DataObject, so the handler sees the saved rows.
                if (configDataItemID != null && configDataItemID > 0) {
                   List<DataObject> DOList = BMPConfigUtil.getConfigurations((Long) dataObject.getFirstValue("CfgDataToCollection", "COLLECTION_ID"));
                    Iterator<DataObject> DOIterator = DOList.iterator();
                    while(DOIterator.hasNext())
                        {
                            dataObject.merge((DataObject)DOIterator.next());
                        }
                }
                else
                    {
                    // A new ConfigDataItem row is linked to the ConfigData row. Its ID is still a
                    // UniqueValueHolder at this point.
                    Row dataItemRow = null;
                    dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER",k);
                    dataObject.addRow(dataItemRow);
                    val =((UniqueValueHolder)dataItemRow.get("CONFIG_DATA_ITEM_ID")).getValue();
                    // The holder's value goes to the shared form, where each new item overwrites
                    // the previous one. The holder itself goes to the per-item form, so payload
                    // rows can refer to the same row.
                    multipleConfigForm.put("CONFIG_DATA_ITEM_ID",val);
                    dynaForm.put("CONFIG_DATA_ITEM_ID",dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    }
                // is_added is true when the ConfigData row still holds a UniqueValueHolder rather
                // than a concrete ID.
                if(configDataID instanceof UniqueValueHolder){
                    isAdded = true;
                }
                dynaForm.put("data_object", dataObject);
                dynaForm.put("is_added", isAdded);
                new AddOnManagementHandler().addManageAddOnPayload(dynaForm);
                }
        }
        catch(HttpException exp){
            throw exp;
        }
        catch(Exception exp){
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,"Exception in creating payload",exp);
            throw new SyMException(1002, exp.getCause());
        }
    }
    
    /**
     * An empty DataObject yields an empty JSON object. Otherwise the handler's add-on settings are
     * returned with the item ID from AddOnConfigDataItemRel added.
     */
    @Override
    public JSONObject DOToJSONObject(DataObject dataObject,int configId) throws SyMException {
        JSONObject response = new JSONObject();
        try
        {
            if(!dataObject.isEmpty()){
                JSONObject json = new JSONObject();
                json.put("data_object",dataObject);
                response = new AddOnManagementHandler().getAddOnSettings(json);
                response.put("CONFIG_DATA_ITEM_ID",dataObject.getFirstValue("AddOnConfigDataItemRel","CONFIG_DATA_ITEM_ID"));
                }
        }
        
        catch(Exception exp){
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO,"Exception in creating payload",exp);
            throw new SyMException(1002, exp.getCause());
        }
        return response;
}

    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
		// The method does nothing unless both the source and the target already hold rows.
		if (configDOFromDB.isEmpty() || cloneConfigDO.isEmpty()) {
			return;
		}
		Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer(configID.intValue()), 0);
		// The ConfigData ID in the clone that matches configID is what every cloned item row is
		// attached to.
		Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
		Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
		while (dataItemIterator.hasNext()) {
			Row configDataItemRow = (Row) dataItemIterator.next();
			if (configDataItemRow == null) {
				continue;
			}
			Row clonedConfigDataItemRow = new Row("ConfigDataItem");
			List columns = configDataItemRow.getColumns();
			for (int i = 0; i < columns.size(); i++) {
				String columnName = (String) columns.get(i);
				// The item ID is the only column not copied, so the cloned row keeps the fresh ID
				// of the new Row rather than the source's.
				if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
					columnName += "";
				} else if (columnName.equals("CONFIG_DATA_ID")) {
					clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
				} else {
					clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
				}
			}
			// This new AddOnManagement row supplies the ADD_ON_MANAGEMENT_ID written into every
			// cloned payload row.
			Row addOnRow = new Row("AddOnManagement");
			cloneConfigDO.addRow(clonedConfigDataItemRow);
			Map tables = getTables();
			Iterator tableNameIterator = tables.keySet().iterator();
			while (tableNameIterator.hasNext()) {
				String tableName = (String) tableNameIterator.next();
				String notToBeclonedColumn = (String) tables.get(tableName);
				if (configDOFromDB.containsTable(tableName)) {
					// For every table, rows are selected by the ADD_ON_MANAGEMENT_ID of the first
					// AddOnManagement row in the source.
					Criteria configDataItemInTable = new Criteria(new Column(tableName, "ADD_ON_MANAGEMENT_ID"), configDOFromDB.getRow("AddOnManagement").get("ADD_ON_MANAGEMENT_ID"), 0);
					Iterator payloadRowIteraot = configDOFromDB.getRows(tableName, configDataItemInTable);
					while (payloadRowIteraot.hasNext()) {
						Row payloadRow = (Row) payloadRowIteraot.next();
						if (payloadRow != null) {
							Row clonedPayloadRow = new Row(tableName);
							columns = payloadRow.getColumns();
							for (int i = 0; i < columns.size(); i++) {
								String columnName = ((String) columns.get(i));
								// A table's excluded column is copied only when it is
								// ADD_ON_MANAGEMENT_ID, and then it takes the new add-on row's
								// value.
								if (columnName.equals(notToBeclonedColumn)) {
									if (columnName.equalsIgnoreCase("ADD_ON_MANAGEMENT_ID")) {
										clonedPayloadRow.set(columnName, addOnRow.get("ADD_ON_MANAGEMENT_ID"));
									}
								} else if (columnName.equalsIgnoreCase("ADD_ON_MANAGEMENT_ID")) {
									clonedPayloadRow.set(columnName, addOnRow.get("ADD_ON_MANAGEMENT_ID"));
								} else if (columnName.contains("CONFIG_DATA_ITEM_ID")) {
									clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
								} else if (!columnName.contains("ADD_ON_") && payloadRow.get(columnName) != null) {
									clonedPayloadRow.set(columnName, payloadRow.get(columnName));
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
