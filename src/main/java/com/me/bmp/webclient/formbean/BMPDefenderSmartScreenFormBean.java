/*
 * Maps SmartScreen profile settings between JSON forms and a persistence DataObject. Each form
 * either edits the first DefaultSmartScreen row and relation row already in the DataObject, or
 * creates a ConfigDataItem row, a DefaultSmartScreen row and a relation row linking the two. In
 * both cases the screen row is filled from form values that share its column names.
 * getTableListDetails names the tables to copy, and cloneConfigDO uses it with isRowOfItem to copy
 * each item's screen and relation rows under new ids. DOToJSONObject turns DefaultSmartScreen rows
 * back into JSON.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.http.HttpException;
import com.me.mdm.server.config.PayloadProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BMPDefenderSmartScreenFormBean extends BMPDefaultFormBean {
	
    public void dynaFormToDO(final JSONObject multipleConfigForm, final JSONObject[] dynaActionForm, final DataObject dataObject) throws SyMException
    {
        int executionOrder = dynaActionForm.length;
        try {
            JSONObject dynaForm = null;
            for (int k = 0; k < executionOrder; k++) {
                dynaForm = dynaActionForm[k];
                String tableName = "DefaultSmartScreenConfigDataItemRelation";
                // optLong gives 0 for a missing key, which selects the create branch.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
               
                Row configData = dataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                boolean isAdded = false;
                Row payloadRow = null;
                Row defaultScreenRow = null;
                if(configDataItemID != null && configDataItemID > 0) {					
				    // For an existing item, only the first relation row and the first screen row
				    // in the DataObject are edited.
				    payloadRow = dataObject.getFirstRow(tableName);   
					defaultScreenRow = dataObject.getFirstRow("DefaultSmartScreen");												
				} else {
                    Row dataItemRow = null;
                    dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", k);
                    dataObject.addRow(dataItemRow);
					
                    // The relation row links the new ConfigDataItem and the new screen row through
                    // their generated ids before any of the three rows is stored.
                    payloadRow = new Row(tableName);
                    defaultScreenRow = new Row("DefaultSmartScreen");
                    payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    payloadRow.set("DEFAULT_SMART_SCREEN_ID", defaultScreenRow.get("DEFAULT_SMART_SCREEN_ID"));
                    isAdded = true;
                }

                PayloadProperty payloadProperty = new PayloadProperty();
                // The flag is set on the form before the transform calls below, which receive the
                // form.
                dynaForm.put("_IS_CONF_ADDED", isAdded);
                // The screen row's columns decide which form keys are read; a key that is absent
                // or null in the form leaves that column unchanged.
                List columns = defaultScreenRow.getColumns();
                for (int i = 0; i < columns.size(); i++) {
                	// One PayloadProperty is reused for every column, so its name and value are
                	// reset on each pass.
                	payloadProperty.name = (String) columns.get(i);
                	String columnName = payloadProperty.name;
                    payloadProperty.value = dynaForm.opt(columnName);
                    if(columnName != null && payloadProperty.value != null) {
                    	if(columnName.equals("CONFIG_DATA_ITEM_ID")){
                            columnName = columnName + "";
                        }else {
                    		// The inherited transform decides per column, and the value then held
                    		// by payloadProperty is written only when it returns true.
                    		boolean checkState = getTransformedFormPropertyValue(multipleConfigForm,dynaForm,payloadProperty);
                    		if(checkState){
                    			defaultScreenRow.set(columnName,payloadProperty.value);
                    		}
                    	}
                    } 
                }
                // New rows are added with the relation row first; rows that already exist are
                // marked for update.
                if(isAdded) {
                	dataObject.addRow(payloadRow);
                	dataObject.addRow(defaultScreenRow);
                } else {                	
                	dataObject.updateRow(payloadRow);
                	dataObject.updateRow(defaultScreenRow);
                }
            }
        } catch (final HttpException exp) {
            throw exp;
        } catch(final Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp.getCause());
        }
    }

	@Override
	public Map getTableListDetails(Integer configID) {
		// Insertion order keeps DefaultSmartScreen ahead of the relation table.
		Map tableDetails = new LinkedHashMap();
		// Only config id 64150 lists tables. Null or any other id yields an empty map, so
		// cloneConfigDO then copies ConfigDataItem rows but no payload rows.
		if(configID != null) {
			switch(configID) {
				case 64150: 
					tableDetails.put("DefaultSmartScreen", "DEFAULT_SMART_SCREEN_ID");
					tableDetails.put("DefaultSmartScreenConfigDataItemRelation", "DEF_CONF_REL_ID");
					break;
				default:
					break;
			}
		}
		return tableDetails;
	}
	
	/**
	 * Runs only when both DataObjects hold rows. For each source ConfigDataItem, a clone is added
	 * under the target ConfigData matched by CONFIG_ID, and then that item's screen and relation
	 * rows are copied.
	 */
	@Override
	public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
	    Map tableDetails = getTableListDetails(configID);
	    if (!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty() && tableDetails != null)
	    {
	      Iterator payloadRowIteraot = null;
	      Criteria criteria = new Criteria(
	        Column.getColumn("ConfigData", "CONFIG_ID"), 
	        new Integer(configID.intValue()), 0);
	      

	      Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
	      
	      
	      Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
	      Row configDataItemRow = null;
	      while (dataItemIterator.hasNext())
	      {
	        configDataItemRow = (Row)dataItemIterator.next();
	        String columnName;
	        if (configDataItemRow != null)
	        {
	          Row clonedConfigDataItemRow = new Row("ConfigDataItem");
	          List columns = configDataItemRow.getColumns();
	          for (int i = 0; i < columns.size(); i++)
	          {
	            columnName = (String)columns.get(i);
	            // The item id is left to the clone's generated value, and CONFIG_DATA_ID points to
	            // the target ConfigData.
	            if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
	              columnName = columnName + "";
	            }else if (columnName.equals("CONFIG_DATA_ID")){
	              clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
	            } else {
	              clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
	            }
	          }

	          // defaultId is reset for each item and carries the cloned screen row's new id from
	          // the DefaultSmartScreen pass into the relation pass that follows it.
	          Object defaultId = null;
	          Object olddefaultID = null;
	          cloneConfigDO.addRow(clonedConfigDataItemRow);
	          Object oldItemID = configDataItemRow.get("CONFIG_DATA_ITEM_ID");
	          // The source relation row for this item shows which screen row belongs to the item.
	          Row oldRelationRow = configDOFromDB.getRow("DefaultSmartScreenConfigDataItemRelation", new Criteria(Column.getColumn("DefaultSmartScreenConfigDataItemRelation", "CONFIG_DATA_ITEM_ID"), oldItemID, 0));

	          String tableName = null;
	          String notToBeclonedColumn = null;
	          Iterator tableNameIterator = tableDetails.keySet().iterator();

	          while (tableNameIterator.hasNext())
	          {
	            tableName = (String)tableNameIterator.next();
	            notToBeclonedColumn = (String)tableDetails.get(tableName);

	            if (configDOFromDB.containsTable(tableName))
	            {

	              // Only the rows linked to the current ConfigDataItem are copied.
	              payloadRowIteraot = configDOFromDB.getRows(tableName);
	              Row payloadRow = null;

	              while (payloadRowIteraot.hasNext())
	              {

	                payloadRow = (Row)payloadRowIteraot.next();
	                if (payloadRow != null && isRowOfItem(tableName, payloadRow, oldItemID, oldRelationRow))
	                {

	                  Row clonedPayloadRow = new Row(tableName);
	                  columns = payloadRow.getColumns();
	                  for (int i = 0; i < columns.size(); i++)
	                  {
	                    columnName = (String)columns.get(i);
	                    // The screen row's key is not copied; defaultId instead takes the clone's
	                    // own generated id.
	                    if ((columnName.equalsIgnoreCase("DEFAULT_SMART_SCREEN_ID"))&&(tableName.equalsIgnoreCase("DefaultSmartScreen"))) {
                              defaultId = clonedPayloadRow.get(columnName);
                              olddefaultID = payloadRow.get(columnName) ;
                              
	                    }else if (columnName.equals(notToBeclonedColumn)) {
	                      // The relation row's own key, DEF_CONF_REL_ID, is left for the clone to
	                      // generate.
	                      columnName = columnName + "";
	                    }else if (columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")) {
	                        clonedPayloadRow.set("CONFIG_DATA_ITEM_ID", clonedConfigDataItemRow.get(columnName));
	                      } else {
	                          if (payloadRow.get(columnName) != null) {
	                        	  clonedPayloadRow.set(columnName, payloadRow.get(columnName));
	                          }
	                      }
	                  }
	                  // Because DefaultSmartScreen is visited first, the relation clone's copied
	                  // DEFAULT_SMART_SCREEN_ID is replaced by the cloned screen's id. For
	                  // example, an old relation (item 5, screen 9) becomes (cloned item, cloned
	                  // screen).
	                  if (defaultId != null ){
	                	 clonedPayloadRow.set("DEFAULT_SMART_SCREEN_ID", defaultId);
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

	/**
	 * Limits source rows to one item. A screen row matches when no relation row was found or when
	 * its DEFAULT_SMART_SCREEN_ID equals the relation row's, and a relation row matches when its
	 * CONFIG_DATA_ITEM_ID equals the old item id. Rows of other tables always match. With relation
	 * (item 5, screen 9), only screen row 9 and the relation rows of item 5 are copied.
	 */
	private boolean isRowOfItem(String tableName, Row payloadRow, Object oldItemID, Row oldRelationRow) {
		if (tableName.equalsIgnoreCase("DefaultSmartScreen")) {
			return oldRelationRow == null || payloadRow.get("DEFAULT_SMART_SCREEN_ID").equals(oldRelationRow.get("DEFAULT_SMART_SCREEN_ID"));
		}
		return !tableName.equalsIgnoreCase("DefaultSmartScreenConfigDataItemRelation") || oldItemID.equals(payloadRow.get("CONFIG_DATA_ITEM_ID"));
	}

	/**
	 * An empty DataObject yields empty JSON. Each DefaultSmartScreen row becomes an object of its
	 * non-null columns plus payload_id, the item id of the first relation row. Each object
	 * replaces the previous one, so with several screen rows the last one is returned.
	 */
	@Override
	public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {

		JSONObject response = new JSONObject();
		try {
            if (!dataObject.isEmpty()) {
                ConfigRetriever.getInstance();
				String tableName = "DefaultSmartScreen";
				if(tableName != null && !tableName.isEmpty()) {
					Iterator iterator = dataObject.getRows(tableName); 
					while(iterator.hasNext()) {
						String columnName = null;
						Object columnValue = null;
						Row payloadRow = (Row) iterator.next();
						List columns = payloadRow.getColumns();
						
						JSONObject temp = new JSONObject();
						for (int i = 0; i < columns.size(); i++) {
							columnName = (String) columns.get(i);
							columnValue = payloadRow.get(columnName);
							if(columnName != null && columnValue != null) {
								temp.put(columnName, columnValue);
							}
						}
						temp.put("payload_id",dataObject.getFirstRow("DefaultSmartScreenConfigDataItemRelation").get("CONFIG_DATA_ITEM_ID"));
						response = temp;
					}
				}				
            }
        } catch (final Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp.getCause());
        }
		return response;
	}
	
	
}
