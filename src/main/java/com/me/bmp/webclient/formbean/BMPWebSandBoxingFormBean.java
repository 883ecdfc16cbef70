/*
 * Moves web sandboxing payloads between submitted JSON forms and a persistence data object, copies
 * them into a cloned configuration, and renders them back as JSON. dynaFormToDO inserts or updates
 * one WebSandBoxingConfigRel row per form under its own ConfigDataItem, and matches the payload's
 * WebSandBoxingSiteRelation rows to the form's SITE_ID list. cloneConfigDO visits the tables from
 * getTableListDetails in insertion order, so each item's config rel row is copied before its site
 * rows, which are found by the old WEB_SANDBOXING_ID and re-pointed at the copy. DOToJSONObject
 * reads both tables back and fetches site names from the database.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.bmp.util.JSONUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.http.HttpException;
import com.me.mdm.server.config.PayloadProperty;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BMPWebSandBoxingFormBean extends BMPDefaultFormBean
{
    /**
     * Handles each form in array order, and a new ConfigDataItem gets the form's index as its
     * EXECUTION_ORDER, so a third new form gets order 2. Rows are added or updated in dataObject,
     * while stale site links of an existing payload are deleted directly in the database. Because
     * one try wraps the loop, a failing form stops the ones after it.
     */
    public void dynaFormToDO(JSONObject multipleConfigForm, JSONObject[] dynaActionForm, DataObject dataObject) throws SyMException 
    {
        int executionOrder = dynaActionForm.length;
        try {
            for (int k = 0; k < executionOrder; k++) {
                JSONObject dynaForm = dynaActionForm[k];
                BSPProfileFacade pro = new BSPProfileFacade();
                // A missing or non-array SITE_ID makes getJSONArray throw into the generic catch.
                // The list goes to validateSiteId before any row changes.
                JSONArray site=dynaForm.getJSONArray("SITE_ID");
                pro.validateSiteId(site);
                String tableName = "WebSandBoxingConfigRel";
                // optLong returns 0 for a missing key, so configDataItemID is never null here, and
                // a value of 0 or less creates a new payload.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                // The first ConfigData row in dataObject becomes the parent of any new
                // ConfigDataItem.
                Row configData = dataObject.getRow("ConfigData");
                Object configDataID = configData.get("CONFIG_DATA_ID");
                boolean isAdded = false;
                Row payloadRow = null;
                if (configDataItemID != null && configDataItemID > 0) {
                    // An existing payload reuses the WebSandBoxingConfigRel row of that item.
                    payloadRow = dataObject.getRow(tableName, new Criteria(new Column(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL));
                } else {
                    // A new payload first gets a ConfigDataItem row, and the payload row is linked
                    // to whatever CONFIG_DATA_ITEM_ID that row holds once added.
                    Row dataItemRow = null;
                    dataItemRow = new Row("ConfigDataItem");
                    dataItemRow.set("CONFIG_DATA_ID", configDataID);
                    dataItemRow.set("EXECUTION_ORDER", k);
                    dataObject.addRow(dataItemRow);
                    payloadRow = new Row(tableName);
                    payloadRow.set("CONFIG_DATA_ITEM_ID", dataItemRow.get("CONFIG_DATA_ITEM_ID"));
                    isAdded = true;
                }
                // This single PayloadProperty is refilled for every column before being handed to
                // getTransformedFormPropertyValue.
                PayloadProperty payloadProperty = new PayloadProperty();
                // Marks in the form whether this pass added a new payload.
                dynaForm.put("_IS_CONF_ADDED", isAdded);
                // Form keys are matched to the payload table's column names, and columns the form
                // does not carry are left as they are.
                List columns = payloadRow.getColumns();
                for (int i = 0; i < columns.size(); i++) {
                    payloadProperty.name = (String) columns.get(i);
                    String columnName = payloadProperty.name;
                    payloadProperty.value = dynaForm.opt(columnName);
                    if (columnName != null && payloadProperty.value != null) {
                        // The item link is never overwritten from the form.
                        if (columnName.equals("CONFIG_DATA_ITEM_ID")) {
                            columnName = columnName + "";
                        } else {
                            // The column is written from payloadProperty.value only when this call
                            // returns true.
                            boolean checkState = getTransformedFormPropertyValue(multipleConfigForm, dynaForm, payloadProperty);
                            if (checkState) {
                                payloadRow.set(columnName, payloadProperty.value);
                            }
                        }
                    }
                }

                // Inserts a new payload row, or marks a fetched one as updated, in the data
                // object.
                if (isAdded) {
                    dataObject.addRow(payloadRow);
                } else {
                    dataObject.updateRow(payloadRow);
                }
                
                JSONArray siteIDs=dynaForm.getJSONArray("SITE_ID");
                
                // Only an existing payload can have stored links. Those whose site is missing from
                // the submitted list are deleted from the database. Example: stored sites 3 and 4
                // with submitted [4, 8] remove 3, and the loop below adds 8 if the data object
                // holds no row for it.
                if(!isAdded) {
                    Criteria cr = new Criteria(new Column("WebSandBoxingSiteRelation", "WEB_SANDBOXING_ID"), payloadRow.get("WEB_SANDBOXING_ID"), QueryConstants.EQUAL)
                            .and(new Criteria(new Column("WebSandBoxingSiteRelation", "SITE_ID"), JSONUtil.getInstance().convertJSONArrayTOList(siteIDs).toArray(), QueryConstants.NOT_IN));
                    DataAccess.delete("WebSandBoxingSiteRelation", cr);
                }

                // Adds a link only when the data object has no relation row for this payload and
                // site yet, so a repeated site gets one row.
                for(int i=0;i<siteIDs.length();i++){
                    Row rr = dataObject.getRow("WebSandBoxingSiteRelation", new Criteria(new Column("WebSandBoxingSiteRelation", "SITE_ID"), Long.valueOf(siteIDs.getLong(i)), QueryConstants.EQUAL)
                            .and(new Criteria(new Column("WebSandBoxingSiteRelation", "WEB_SANDBOXING_ID"), payloadRow.get("WEB_SANDBOXING_ID"), QueryConstants.EQUAL)));
                    if(rr == null) {
                        rr = new Row("WebSandBoxingSiteRelation");
                        rr.set("WEB_SANDBOXING_ID", payloadRow.get("WEB_SANDBOXING_ID"));
                        rr.set("SITE_ID", siteIDs.getLong(i));
                        dataObject.addRow(rr);
                    }
                }
            }
        } catch (HttpException exp) {
            // HTTP errors pass to the caller unchanged.
            throw exp;
        } catch (Exception exp) {
            // Other failures are logged at INFO and rethrown as SyMException 1002 carrying the
            // cause of the caught exception.
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload",exp);
            throw new SyMException(1002, exp.getCause());
        }
    }
    /**
     * Maps each payload table to the id column that cloning leaves out. Only config id 64210 fills
     * the map, and a null or other id gives an empty map, so only ConfigDataItem rows are cloned.
     */
    @Override
    public Map getTableListDetails(Integer configID) {
        // LinkedHashMap keeps insertion order, so cloneConfigDO copies the config rel table before
        // the site relation table, whose lookup needs the id captured from the former.
        Map tableDetails = new LinkedHashMap();
        if (configID != null) {
            switch (configID) {

                case 64210:
                    tableDetails.put("WebSandBoxingConfigRel", "WEB_SANDBOXING_CONFIG_REL_ID");
                    tableDetails.put("WebSandBoxingSiteRelation", "WEB_SANDBOXING_SITE_REL_ID");
                    
                    break;
            }
        }
        return tableDetails;
    }

    /**
     * Copies each source ConfigDataItem into cloneConfigDO under the clone's ConfigData row, then
     * the payload and site rows linked to it. Nothing happens if either data object is empty.
     */
    @Override
    public void cloneConfigDO(Integer configID, DataObject configDOFromDB, DataObject cloneConfigDO) throws DataAccessException {
        Map tableDetails = getTableListDetails(configID);
        if (!configDOFromDB.isEmpty() && !cloneConfigDO.isEmpty() && tableDetails != null) {
            // The clone's parent id is looked up by CONFIG_ID, so cloneConfigDO must already hold
            // a ConfigData row for configID.
            Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer(configID), QueryConstants.EQUAL);
            Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
            Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
            while (dataItemIterator.hasNext()) {
                Row configDataItemRow = (Row) dataItemIterator.next();
                if (configDataItemRow != null) {
                    Row clonedConfigDataItemRow = new Row("ConfigDataItem");
                    List columns = configDataItemRow.getColumns();

                    // The copy leaves the item id unset, takes the clone's CONFIG_DATA_ID, and
                    // copies every other column.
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
                    // Reset per item. olddefaultID is the source WEB_SANDBOXING_ID and defaultId
                    // is the value found on the copied config rel row.
                    Object defaultId =null;
                    Object olddefaultID =null;

                    cloneConfigDO.addRow(clonedConfigDataItemRow);

                    Iterator tableNameIterator = tableDetails.keySet().iterator();
                    while (tableNameIterator.hasNext()) {
                        String tableName = (String) tableNameIterator.next();
                        String notToBeclonedColumn = (String) tableDetails.get(tableName);
                        if (configDOFromDB.containsTable(tableName)) {
                            // Only the rows linked to the data item being cloned are copied under it.
                            Criteria rowCriteria = tableName.equalsIgnoreCase("WebSandBoxingConfigRel")
                                    ? new Criteria(new Column(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL)
                                    : new Criteria(new Column(tableName, "WEB_SANDBOXING_ID"), olddefaultID, QueryConstants.EQUAL);
                            // For the site table this criteria uses olddefaultID, so it matches
                            // only rows of this item's payload.
                            Iterator payloadRowIteraot = configDOFromDB.getRows(tableName, rowCriteria);
                            while (payloadRowIteraot.hasNext()) {
                                Row payloadRow = (Row) payloadRowIteraot.next();
                                if (payloadRow != null) {
                                    Row clonedPayloadRow = new Row(tableName);
                                    columns = payloadRow.getColumns();
                                    for (int i = 0; i < columns.size(); i++) {
                                        String columnName = (String) columns.get(i);
                                        // The config rel row's WEB_SANDBOXING_ID is not copied.
                                        // The copy's own value becomes defaultId, and the source
                                        // value is kept for selecting site rows.
                                        if (columnName.equalsIgnoreCase("WEB_SANDBOXING_ID") && tableName.equalsIgnoreCase("WebSandBoxingConfigRel")) {
                                            defaultId = clonedPayloadRow.get(columnName);
                                            olddefaultID = payloadRow.get(columnName);
                                        } else if (columnName.equals(notToBeclonedColumn)) {
                                            columnName = columnName + "";
                                        } else if (columnName.equalsIgnoreCase("CONFIG_DATA_ITEM_ID")) {
                                            {
                                                // Rows carrying the item link are attached to the
                                                // copied ConfigDataItem.
                                                clonedPayloadRow.set("CONFIG_DATA_ITEM_ID", clonedConfigDataItemRow.get(columnName));
                                            }
                                        } else if (payloadRow.get(columnName) != null) {
                                            clonedPayloadRow.set(columnName, payloadRow.get(columnName));
                                        }
                                    }
                                    // Copied site rows first get the old WEB_SANDBOXING_ID and are
                                    // then re-pointed here. Example: source id 40 with three sites
                                    // gives three copies holding defaultId.
                                    if(defaultId != null) {
                                        clonedPayloadRow.set("WEB_SANDBOXING_ID", defaultId);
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
     * Turns each WebSandBoxingConfigRel row into a JSON object of its non-null columns, plus
     * payload_id and the linked sites. response is replaced on every pass, so only the last row's
     * object is returned, and an empty data object returns an empty object.
     */
    @Override
    public JSONObject DOToJSONObject(DataObject dataObject, int configId) throws SyMException {
        JSONObject response = new JSONObject();
        try {
            if (!dataObject.isEmpty()) {
                ConfigRetriever.getInstance();
                String tableName = "WebSandBoxingConfigRel";
                if (tableName != null && !tableName.isEmpty()) {
                    Iterator iterator = dataObject.getRows(tableName);
                    while (iterator.hasNext()) {
                        String columnName = null;
                        Object columnValue = null;
                        Row payloadRow = (Row) iterator.next();
                        List columns = payloadRow.getColumns();
                        JSONObject temp = new JSONObject();
                        for (int i = 0; i < columns.size(); i++) {
                            columnName = (String) columns.get(i);
                            columnValue = payloadRow.get(columnName);
                            if (columnName != null && columnValue != null) {

                                temp.put(columnName, columnValue);
                                // When the payload id column is reached, payload_id takes the
                                // CONFIG_DATA_ITEM_ID of the config rel row with that id, and the
                                // sites array is built from the relation rows.
                                if (columnName.equalsIgnoreCase("WEB_SANDBOXING_ID")) {
                                    temp.put("payload_id",dataObject.getRow("WebSandBoxingConfigRel",new Criteria(new Column("WebSandBoxingConfigRel", "WEB_SANDBOXING_ID"), columnValue, QueryConstants.EQUAL)).get("CONFIG_DATA_ITEM_ID"));
                                    Iterator domains = dataObject.getRows("WebSandBoxingSiteRelation", new Criteria(new Column("WebSandBoxingSiteRelation", "WEB_SANDBOXING_ID"), columnValue, QueryConstants.EQUAL));
                                    JSONArray json = new JSONArray();
                                    while(domains.hasNext())
                                    {
                                        JSONObject jsonObject=new JSONObject();
                                        Row dataDomain=(Row) domains.next();
                                        Long siteId=(Long)dataDomain.get("SITE_ID");
                                        // Each linked site costs a type query plus a name query.
                                        // Type 2 is named from WebDomainGroup, type 1 from
                                        // WebDomains, and other types add an empty object. A site
                                        // absent from Sites yields null, which throws on unboxing
                                        // and ends in the SyMException below.
                                        Integer type=(Integer) DBUtil.getValueFromDB("Sites", "SITE_ID", siteId, "SITE_TYPE"); 
                                        if(type==2)
                                        {
                                            jsonObject.put("type", "group");
                                            jsonObject.put("name", DBUtil.getValueFromDB("WebDomainGroup", "GROUP_ID", siteId, "GROUP_NAME"));
                                            jsonObject.put("id", siteId);
                                        }
                                        else if(type==1)
                                        {
                                            jsonObject.put("type", "webdomain");
                                            jsonObject.put("name", DBUtil.getValueFromDB("WebDomains", "WEB_DOMAIN_ID", siteId, "WEB_DOMAIN_NAME"));
                                            jsonObject.put("id", siteId);
                                        }
                                        json.put(jsonObject);

                                    }
                                    temp.put("sites", json);
                                }
                            }
                        }
                        response = temp;
                    }
                }
            }

        } catch (Exception exp) {
            // Failures are logged at INFO and rethrown as SyMException 1002 with the caught
            // exception's cause.
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload",exp);
            throw new SyMException(1002, exp.getCause());
        }
        return response;

    }

}
