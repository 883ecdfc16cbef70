/*
 * Maps add-on management settings for Defender profiles between JSON forms and a persistence
 * DataObject. dynaFormToDO either creates a ConfigDataItem row for a new form or merges the
 * collection's stored configurations for an existing one. It then hands the form, the shared
 * DataObject and an is_added flag to AddOnManagementHandler, which builds the payload rows.
 * DOToJSONObject goes the other way through the same handler. cloneConfigDO copies ConfigDataItem
 * rows and the add-on tables listed by getTables into a target DataObject, replacing keys so the
 * copies point to the new rows.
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

public class BMPDefenderFormBean extends BMPDefaultFormBean
{
	/**
	 * Maps each add-on table copied by cloneConfigDO to the column whose source value is not
	 * copied. When that column is ADD_ON_MANAGEMENT_ID, the clone gets the new add-on id instead;
	 * otherwise the column is left unset. As a HashMap, the tables are visited in no fixed order.
	 */
	public Map getTables()
	{
		HashMap tables = new HashMap();
		tables.put("AddOnManagement", "ADD_ON_MANAGEMENT_ID");
		tables.put("AddOnManagementBinaries", "ADD_ON_MANAGEMENT_ID");
		tables.put("ConfiguredAddOnPermissions", "ADD_ON_PERMISSION_ID");
		tables.put("ConfigPerAppAddOnSitePermissions", "ADD_ON_SITE_PERMISSION_ID");
		tables.put("AddOnManagementIEPolicies", "ADD_ON_MANAGEMENT_ID");
		tables.put("AddOnManagementChromePolicies", "ADD_ON_MANAGEMENT_ID");
		tables.put("AddOnConfigDataItemRel", "ADD_ON_CONF_REL_ID");
		return tables;
	}
	
	public void dynaFormToDO(final JSONObject multipleConfigForm, final JSONObject[] dynaActionForm, final DataObject dataObject) throws SyMException
    {
        // The form count bounds the loop, and each form's index k becomes the EXECUTION_ORDER of
        // any ConfigDataItem row it creates, so the first form gets 0.
        int executionOrder = dynaActionForm.length;
        try {
            JSONObject dynaForm = null;
            for (int k = 0; k < executionOrder; k++) {
                dynaForm = dynaActionForm[k];
                // optLong yields 0 for a missing or non-numeric key, so such a form takes the
                // new-item branch below.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
               
                Row configData = dataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                boolean isAdded = false;
                Row payloadRow = null;
                if(configDataItemID != null && configDataItemID > 0) {					
					// For an existing item, every configuration stored under the collection of the
					// first CfgDataToCollection row is merged into the shared DataObject, so the
					// handler sees the stored rows.
					List<DataObject> DOList = BMPConfigUtil.getConfigurations((Long) dataObject.getFirstValue("CfgDataToCollection", "COLLECTION_ID"));
					Iterator<DataObject> DOIterator = DOList.iterator();
					while(DOIterator.hasNext()){
						dataObject.merge(DOIterator.next());
					}
				} else {
                    Row dataItemRow = null;
                    // A new item is linked to the profile's ConfigData row and ordered by the
                    // form's index.
                    dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", k);
                    dataObject.addRow(dataItemRow);
                    
                    // The item id is still a UniqueValueHolder placeholder: its unwrapped value
                    // goes to the shared multi-config form, while the per-item form keeps the
                    // holder itself.
                    Object val = ((UniqueValueHolder) dataItemRow.get("CONFIG_DATA_ITEM_ID")).getValue();
                    multipleConfigForm.put("CONFIG_DATA_ITEM_ID", val);
                    dynaForm.put("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                }
                
                // is_added depends on whether the ConfigData row's own id is still a generated
                // placeholder, not on which branch ran above.
                if (configDataID instanceof UniqueValueHolder) {
                    isAdded = true;
                }
				// The handler reads the DataObject and the flag from the form, so both are put
				// before the call.
				dynaForm.put("data_object", dataObject);
                dynaForm.put("is_added", isAdded);
                new AddOnManagementHandler().addManageAddOnPayload(dynaForm);
            }
        } catch (final HttpException exp) {
            throw exp;
        } catch(final Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp.getCause());
        }
    }
	
	/**
	 * An empty DataObject yields an empty JSON object. Otherwise the handler builds the settings,
	 * and the item id of the first AddOnConfigDataItemRel row is added as CONFIG_DATA_ITEM_ID.
	 */
	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {

		JSONObject response = new JSONObject();
		try {
			if (!dataObject.isEmpty()) {
				JSONObject json = new JSONObject();
				json.put("data_object", dataObject);
				response = new AddOnManagementHandler().getAddOnSettings(json);
				response.put("CONFIG_DATA_ITEM_ID", dataObject.getFirstValue("AddOnConfigDataItemRel", "CONFIG_DATA_ITEM_ID"));
			}
		} catch (final Exception exp) {
			Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
			throw new SyMException(1002, exp.getCause());
		}
		return response;
	}
	
	 /**
	  * Does nothing unless both DataObjects hold rows. The target ConfigData row is picked by
	  * CONFIG_ID, each source ConfigDataItem row is copied under it, and the add-on tables are
	  * then copied for that item.
	  */
	 @Override
	 public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO)
	    throws DataAccessException
	  {
	    if ((!configDOFromDB.isEmpty()) && (!cloneConfigDO.isEmpty())) {
	      Iterator payloadRowIteraot = null;
	      Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer(configID), 0);
	      

	      Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
	      String tableName = null;
	      String notToBeclonedColumn = null;
	      
	      Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
	      Row configDataItemRow = null;
	      while (dataItemIterator.hasNext()) {
	        configDataItemRow = (Row)dataItemIterator.next();
	        if (configDataItemRow != null) {

	          Row clonedConfigDataItemRow = new Row("ConfigDataItem");
	          List columns = configDataItemRow.getColumns();
	          String columnName = null;
	          for (int i = 0; i < columns.size(); i++) {
	            columnName = (String)columns.get(i);
	            // Skipping the item id leaves the clone with its own generated id, and
	            // CONFIG_DATA_ID is redirected to the target ConfigData.
	            if (columnName.equals("CONFIG_DATA_ITEM_ID")){
	              columnName = columnName + "";
	            } else if (columnName.equals("CONFIG_DATA_ID")){
	              clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
	            } else {
	            	clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
	            }
	          }
	          
	          // A fresh AddOnManagement row supplies the add-on id that is written into the cloned
	          // add-on rows below.
	          Row addOnRow = new Row("AddOnManagement");
	          cloneConfigDO.addRow(clonedConfigDataItemRow);

	          Map tables = getTables();
	          Iterator tableNameIterator = tables.keySet().iterator();

	          while (tableNameIterator.hasNext()) {
	            tableName = (String)tableNameIterator.next();
	            notToBeclonedColumn = (String)tables.get(tableName);

	            if (configDOFromDB.containsTable(tableName))
	            {
	                // For every listed table, source rows are selected by the ADD_ON_MANAGEMENT_ID
	                // of the first AddOnManagement row in the source.
	                Criteria configDataItemInTable = new Criteria(new Column(tableName, "ADD_ON_MANAGEMENT_ID"), configDOFromDB.getRow("AddOnManagement").get("ADD_ON_MANAGEMENT_ID"), 0);

	                payloadRowIteraot= configDOFromDB.getRows(tableName,configDataItemInTable);

	              Row payloadRow = null;

	              while (payloadRowIteraot.hasNext()) {

	                payloadRow = (Row)payloadRowIteraot.next();
	                if (payloadRow != null) {

	                  Row clonedPayloadRow = new Row(tableName);
	                  columns = payloadRow.getColumns();
	                  for (int i = 0; i < columns.size(); i++) {
	                    columnName = (String)columns.get(i);
	                   // The excluded column is dropped unless it is ADD_ON_MANAGEMENT_ID. That
	                   // column, like any ADD_ON_MANAGEMENT_ID column, takes the fresh add-on id.
	                   // CONFIG_DATA_ITEM_ID columns point to the cloned item, other columns
	                   // containing ADD_ON_ are skipped, and the rest are copied when non-null.
	                   // For example, a ConfiguredAddOnPermissions clone drops
	                   // ADD_ON_PERMISSION_ID and gets the new ADD_ON_MANAGEMENT_ID.
	                   if (columnName.equals(notToBeclonedColumn)) {
	                      if (columnName.equalsIgnoreCase("ADD_ON_MANAGEMENT_ID")){
	                        clonedPayloadRow.set(columnName, addOnRow.get("ADD_ON_MANAGEMENT_ID"));
	                     }
	                  } else if (columnName.equalsIgnoreCase("ADD_ON_MANAGEMENT_ID")) {
	                      clonedPayloadRow.set(columnName, addOnRow.get("ADD_ON_MANAGEMENT_ID"));
	                    } else if (columnName.contains("CONFIG_DATA_ITEM_ID")) {
	                        clonedPayloadRow.set(columnName, clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"));
	                      }else if (!columnName.contains("ADD_ON_")){
	                    	  if (payloadRow.get(columnName) != null)
                              {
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
