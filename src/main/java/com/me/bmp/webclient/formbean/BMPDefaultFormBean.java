package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.bmp.server.config.ConfigRetriever;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.http.HttpException;
import com.me.mdm.server.config.PayloadProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Base of the policy payload form beans, and the bean of every payload kept in one table: the
 * table that ConfigRetriever.tablemapper names for the config id, with one row per
 * ConfigDataItem linked by CONFIG_DATA_ITEM_ID. Form keys are that table's column names. Beans of
 * payloads spread over several tables override these methods.
 */
public class BMPDefaultFormBean {

    /**
     * Writes one payload row per form, and index k becomes EXECUTION_ORDER of a new item. The
     * form's CONFIG_ID picks the table. A form with a positive CONFIG_DATA_ITEM_ID edits that
     * item's row, which must already be in dataObject; any other form gets a new ConfigDataItem
     * under the ConfigData row of dataObject, and its id goes to multipleConfigForm.
     */
    public void dynaFormToDO(final JSONObject multipleConfigForm, final JSONObject[] dynaActionForm, final DataObject dataObject) throws SyMException {
        int executionOrder = dynaActionForm.length;
        try {
            for (int k = 0; k < executionOrder; k++) {
                JSONObject dynaForm = dynaActionForm[k];
                ConfigRetriever.getInstance();
                String tableName = (String) ConfigRetriever.tablemapper.get(Integer.valueOf(dynaForm.getInt("CONFIG_ID")));
                // optLong gives 0 when the key is absent, which selects the new-item branch.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                boolean isAdded = false;
                Row payloadRow = null;
                if (configDataItemID != null && configDataItemID > 0) {
                    payloadRow = dataObject.getRow(tableName, new Criteria(new Column(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemID, QueryConstants.EQUAL));
                } else {
                    payloadRow = new Row(tableName);
                    payloadRow.set("CONFIG_DATA_ITEM_ID", addConfigDataItem(multipleConfigForm, dataObject, k));
                    isAdded = true;
                }
                dynaForm.put("_IS_CONF_ADDED", isAdded);
                setFormColumns(multipleConfigForm, dynaForm, dynaForm, payloadRow);
                if (isAdded) {
                    dataObject.addRow(payloadRow);
                } else {
                    dataObject.updateRow(payloadRow);
                }
            }
        } catch (final HttpException exp) {
            throw exp;
        } catch (final Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
    }

    /**
     * Adds a ConfigDataItem at executionOrder under the ConfigData row of dataObject and puts its
     * id in multipleConfigForm. Until the DataObject is saved, the id returned is the
     * generated-key holder, which the payload rows take.
     */
    protected Object addConfigDataItem(final JSONObject multipleConfigForm, final DataObject dataObject, final int executionOrder) throws DataAccessException {
        Row dataItemRow = new Row("ConfigDataItem");
        dataItemRow.set("CONFIG_DATA_ID", dataObject.getRow("ConfigData").get("CONFIG_DATA_ID"));
        dataItemRow.set("EXECUTION_ORDER", executionOrder);
        dataObject.addRow(dataItemRow);
        Object itemID = dataItemRow.get("CONFIG_DATA_ITEM_ID");
        multipleConfigForm.put("CONFIG_DATA_ITEM_ID", itemID);
        return itemID;
    }

    /**
     * Sets each column of row but CONFIG_DATA_ITEM_ID to the value that form holds for it, as
     * getTransformedFormPropertyValue turns it. A column absent from form keeps its value.
     */
    protected void setFormColumns(final JSONObject multipleConfigForm, final JSONObject dynaForm, final JSONObject form, final Row row) throws Exception {
        PayloadProperty payloadProperty = new PayloadProperty();
        List columns = row.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            payloadProperty.name = (String) columns.get(i);
            String columnName = payloadProperty.name;
            payloadProperty.value = form.opt(columnName);
            if (columnName != null && payloadProperty.value != null && !columnName.equals("CONFIG_DATA_ITEM_ID")) {
                if (getTransformedFormPropertyValue(multipleConfigForm, dynaForm, payloadProperty)) {
                    row.set(columnName, payloadProperty.value);
                }
            }
        }
    }

    /**
     * Turns the form value of one column (payloadProperty.value) into the value to store, in
     * place, and tells whether to store it. Here a JSON null clears the column and every other
     * value is stored as given. dynaForm carries _IS_CONF_ADDED, true for a new item.
     */
    public boolean getTransformedFormPropertyValue(final JSONObject multipleConfigForm, final JSONObject dynaForm, final PayloadProperty payloadProperty) throws Exception {
        if (JSONObject.NULL.equals(payloadProperty.value)) {
            payloadProperty.value = null;
        }
        return true;
    }

    /**
     * Returns the non-null columns of the payload table row plus CONFIG_ID. With several rows
     * the last one wins; an empty dataObject gives an empty object.
     */
    public JSONObject DOToJSONObject(final DataObject dataObject, final int configId) throws SyMException {
        JSONObject response = new JSONObject();
        try {
            if (!dataObject.isEmpty()) {
                ConfigRetriever.getInstance();
                String tableName = (String) ConfigRetriever.tablemapper.get(Integer.valueOf(configId));
                if (tableName != null && dataObject.containsTable(tableName)) {
                    Iterator iterator = dataObject.getRows(tableName);
                    while (iterator.hasNext()) {
                        Row payloadRow = (Row) iterator.next();
                        List columns = payloadRow.getColumns();
                        JSONObject temp = new JSONObject();
                        for (int i = 0; i < columns.size(); i++) {
                            String columnName = (String) columns.get(i);
                            Object columnValue = payloadRow.get(columnName);
                            if (columnName != null && columnValue != null) {
                                temp.put(columnName, columnValue);
                            }
                        }
                        temp.put("CONFIG_ID", configId);
                        response = temp;
                    }
                }
            }
        } catch (final Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in reading payload", exp);
            throw new SyMException(1002, exp);
        }
        return response;
    }

    /**
     * Maps each table cloned for the config id to its key column, which the clone must not copy.
     * Here that is the config's payload table, keyed by CONFIG_DATA_ITEM_ID. An unmapped id, or
     * null, gives an empty map.
     */
    public Map getTableListDetails(final Integer configID) {
        Map tableDetails = new HashMap();
        if (configID != null) {
            ConfigRetriever.getInstance();
            String tableName = (String) ConfigRetriever.tablemapper.get(configID);
            if (tableName != null) {
                tableDetails.put(tableName, "CONFIG_DATA_ITEM_ID");
            }
        }
        return tableDetails;
    }

    /**
     * Copies each ConfigDataItem of configDOFromDB under the clone's ConfigData for configID,
     * with the rows that belong to that item (cloneItemRows). Does nothing when either DataObject
     * is empty.
     */
    public void cloneConfigDO(final Integer configID, final DataObject configDOFromDB, final DataObject cloneConfigDO) throws DataAccessException {
        Map tableDetails = getTableListDetails(configID);
        if (configDOFromDB.isEmpty() || cloneConfigDO.isEmpty()) {
            return;
        }
        Criteria criteria = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(configID.intValue()), QueryConstants.EQUAL);
        Object clonedConfigDataID = cloneConfigDO.getValue("ConfigData", "CONFIG_DATA_ID", criteria);
        Iterator dataItemIterator = configDOFromDB.getRows("ConfigDataItem");
        while (dataItemIterator.hasNext()) {
            Row configDataItemRow = (Row) dataItemIterator.next();
            if (configDataItemRow == null) {
                continue;
            }
            Row clonedConfigDataItemRow = cloneConfigDataItem(configDataItemRow, clonedConfigDataID);
            cloneConfigDO.addRow(clonedConfigDataItemRow);
            cloneItemRows(tableDetails, configDataItemRow, clonedConfigDataItemRow, configDOFromDB, cloneConfigDO);
        }
    }

    /**
     * Copies the rows of the tableDetails tables that belong to configDataItemRow into
     * cloneConfigDO, pointing at the cloned item; each table's key column is left for a new id.
     */
    protected void cloneItemRows(final Map tableDetails, final Row configDataItemRow, final Row clonedConfigDataItemRow, final DataObject configDOFromDB,
            final DataObject cloneConfigDO) throws DataAccessException {
        Iterator tableNameIterator = tableDetails.keySet().iterator();
        while (tableNameIterator.hasNext()) {
            String tableName = (String) tableNameIterator.next();
            if (configDOFromDB.containsTable(tableName)) {
                Criteria itemCriteria = new Criteria(new Column(tableName, "CONFIG_DATA_ITEM_ID"), configDataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL);
                Iterator payloadRowIterator = configDOFromDB.getRows(tableName, itemCriteria);
                while (payloadRowIterator.hasNext()) {
                    cloneConfigDO.addRow(cloneRow((Row) payloadRowIterator.next(), "CONFIG_DATA_ITEM_ID", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"),
                            (String) tableDetails.get(tableName)));
                }
            }
        }
    }

    /**
     * A copy of row in its table: linkColumn set to linkValue, keyColumn (may be null) left for a
     * new id, null values left out.
     */
    protected static Row cloneRow(final Row row, final String linkColumn, final Object linkValue, final String keyColumn) {
        Row clonedRow = new Row(row.getTableName());
        List columns = row.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            String columnName = (String) columns.get(i);
            if (columnName.equals(linkColumn)) {
                clonedRow.set(columnName, linkValue);
            } else if (!columnName.equals(keyColumn) && row.get(columnName) != null) {
                clonedRow.set(columnName, row.get(columnName));
            }
        }
        return clonedRow;
    }

    /**
     * A copy of a ConfigDataItem row under clonedConfigDataID; its id is left for a new one.
     */
    protected static Row cloneConfigDataItem(final Row configDataItemRow, final Object clonedConfigDataID) {
        Row clonedConfigDataItemRow = new Row("ConfigDataItem");
        List columns = configDataItemRow.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            String columnName = (String) columns.get(i);
            if (columnName.equals("CONFIG_DATA_ID")) {
                clonedConfigDataItemRow.set(columnName, clonedConfigDataID);
            } else if (!columnName.equals("CONFIG_DATA_ITEM_ID")) {
                clonedConfigDataItemRow.set(columnName, configDataItemRow.get(columnName));
            }
        }
        return clonedConfigDataItemRow;
    }
}
