/*
 * Turns the IE security zones form into rows and back, and clones those rows. dynaFormToDO takes
 * each form's item, or makes a new one through addConfigDataItem when CONFIG_DATA_ITEM_ID is
 * missing or not above zero. For each zone in ZONES it then either edits the zone's existing
 * settings row or adds a zone row plus a settings row, and setFormColumns fills in the settings.
 * DOToJSONObject turns the zone rows back into a ZONES array, and cloneItemRows copies one item's
 * zones and settings into another DataObject. All three find a zone's settings row by matching its
 * CONFIG_DATA_ITEM_ID to the zone row's ZONE_CONFIG_DATA_ITEM_ID.
 */
package com.me.bmp.webclient.formbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.http.HttpException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form bean of the IE security zones payload (config id 64051). One payload holds several zones:
 * per zone an IEZoneConfigurationDataId row (CONFIG_DATA_ITEM_ID, ZONE_ID and the generated
 * ZONE_CONFIG_DATA_ITEM_ID) and an IEZoneConfigurationSettings row whose CONFIG_DATA_ITEM_ID is
 * that ZONE_CONFIG_DATA_ITEM_ID. Forms list the zones under ZONES, each with ZONE_ID and the
 * settings columns.
 */
public class IEZoneConfigurationFormBean extends BMPDefaultFormBean {

    /**
     * Writes one payload per form, and index k becomes EXECUTION_ORDER of a new item. A zone the
     * item already has is edited in place, and its rows must be in dataObject; any other zone gets
     * new rows. A settings column absent from the zone's object keeps its current value.
     */
    @Override
    public void dynaFormToDO(final JSONObject multipleConfigForm, final JSONObject[] dynaActionForm, final DataObject dataObject) throws SyMException {
        // The loop index k, not a count of new items, is what addConfigDataItem gets, so form 2 of
        // 3 gets order 2 even when forms 0 and 1 kept their items.
        int executionOrder = dynaActionForm.length;
        try {
            for (int k = 0; k < executionOrder; k++) {
                JSONObject dynaForm = dynaActionForm[k];
                // optLong gives 0 when the key is missing or not a number, so the null test never
                // fires and any id of 0 or below leads to a new item.
                Long configDataItemID = dynaForm.optLong("CONFIG_DATA_ITEM_ID");
                boolean isAdded = false;
                Object itemID = null;
                if (configDataItemID != null && configDataItemID > 0) {
                    itemID = configDataItemID;
                } else {
                    itemID = addConfigDataItem(multipleConfigForm, dataObject, k);
                    isAdded = true;
                }
                // Records on the form whether its item was created here.
                dynaForm.put("_IS_CONF_ADDED", isAdded);
                JSONArray zones = dynaForm.getJSONArray("ZONES");
                for (int j = 0; j < zones.length(); j++) {
                    JSONObject zoneForm = zones.getJSONObject(j);
                    Integer zoneID = Integer.valueOf(zoneForm.getInt("ZONE_ID"));
                    Row zoneRow = null;
                    Row settingsRow = null;
                    // A new item has no zones yet, so the lookup is skipped and every zone is
                    // added.
                    if (!isAdded) {
                        Criteria zoneCriteria = new Criteria(new Column("IEZoneConfigurationDataId", "CONFIG_DATA_ITEM_ID"), itemID, QueryConstants.EQUAL)
                                .and(new Criteria(new Column("IEZoneConfigurationDataId", "ZONE_ID"), zoneID, QueryConstants.EQUAL));
                        zoneRow = dataObject.getRow("IEZoneConfigurationDataId", zoneCriteria);
                    }
                    // An existing item gets a fresh zone only for a zone it lacks: for item 12
                    // with zone 1 stored, sending zones 1 and 3 edits zone 1 and adds zone 3.
                    boolean isZoneAdded = (zoneRow == null);
                    if (isZoneAdded) {
                        zoneRow = new Row("IEZoneConfigurationDataId");
                        zoneRow.set("CONFIG_DATA_ITEM_ID", itemID);
                        zoneRow.set("ZONE_ID", zoneID);
                        settingsRow = new Row("IEZoneConfigurationSettings");
                        // The settings row takes the zone row's ZONE_CONFIG_DATA_ITEM_ID before
                        // either row is added, and that value is what the reads and clones in this
                        // class match on.
                        settingsRow.set("CONFIG_DATA_ITEM_ID", zoneRow.get("ZONE_CONFIG_DATA_ITEM_ID"));
                    } else {
                        settingsRow = dataObject.getRow("IEZoneConfigurationSettings", new Criteria(new Column("IEZoneConfigurationSettings", "CONFIG_DATA_ITEM_ID"), zoneRow.get("ZONE_CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
                    }
                    setFormColumns(multipleConfigForm, dynaForm, zoneForm, settingsRow);
                    if (isZoneAdded) {
                        // The zone row is added ahead of its settings row; for an existing zone
                        // only the settings row is updated, since the zone row carries no form
                        // values.
                        dataObject.addRow(zoneRow);
                        dataObject.addRow(settingsRow);
                    } else {
                        dataObject.updateRow(settingsRow);
                    }
                }
            }
        } catch (final HttpException exp) {
            // HttpException passes through as it is; anything else, such as a missing ZONES array
            // or ZONE_ID, is logged and wrapped as SyMException 1002.
            throw exp;
        } catch (final Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in creating payload", exp);
            throw new SyMException(1002, exp);
        }
    }

    /**
     * Returns CONFIG_DATA_ITEM_ID, CONFIG_ID and ZONES, one object per zone with ZONE_ID and the
     * non-null settings columns. With several items the last one read wins; an empty dataObject
     * gives an empty object.
     */
    @Override
    public JSONObject DOToJSONObject(final DataObject dataObject, final int configId) throws SyMException {
        JSONObject response = new JSONObject();
        try {
            if (!dataObject.isEmpty() && dataObject.containsTable("IEZoneConfigurationDataId")) {
                JSONArray zones = new JSONArray();
                Object itemID = null;
                Iterator iterator = dataObject.getRows("IEZoneConfigurationDataId");
                while (iterator.hasNext()) {
                    Row zoneRow = (Row) iterator.next();
                    Object rowItemID = zoneRow.get("CONFIG_DATA_ITEM_ID");
                    // A change of item id starts a fresh zones array, so only the zones after the
                    // last change are kept: rows for items 5, 5, 7 give ZONES with just the zone
                    // of item 7, and CONFIG_DATA_ITEM_ID 7. The first row starts an array because
                    // itemID is still null.
                    if (!rowItemID.equals(itemID)) {
                        zones = new JSONArray();
                        itemID = rowItemID;
                    }
                    JSONObject zoneJSON = new JSONObject();
                    if (dataObject.containsTable("IEZoneConfigurationSettings")) {
                        Row settingsRow = dataObject.getRow("IEZoneConfigurationSettings", new Criteria(new Column("IEZoneConfigurationSettings", "CONFIG_DATA_ITEM_ID"), zoneRow.get("ZONE_CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
                        if (settingsRow != null) {
                            List columns = settingsRow.getColumns();
                            for (int i = 0; i < columns.size(); i++) {
                                String columnName = (String) columns.get(i);
                                Object columnValue = settingsRow.get(columnName);
                                // Null values and the row's own CONFIG_DATA_ITEM_ID are left out,
                                // so a setting never set does not appear in the zone's object.
                                if (columnName != null && columnValue != null && !columnName.equals("CONFIG_DATA_ITEM_ID")) {
                                    zoneJSON.put(columnName, columnValue);
                                }
                            }
                        }
                    }
                    // ZONE_ID is put last, so it replaces any settings column of the same name.
                    zoneJSON.put("ZONE_ID", zoneRow.get("ZONE_ID"));
                    zones.put(zoneJSON);
                }
                response.put("ZONES", zones);
                response.put("CONFIG_DATA_ITEM_ID", itemID);
                response.put("CONFIG_ID", configId);
            }
        } catch (final Exception exp) {
            Logger.getLogger("BMPProfileConfigLogger").log(Level.INFO, "Exception in reading payload", exp);
            throw new SyMException(1002, exp);
        }
        return response;
    }

    /**
     * Copies the zone rows of configDataItemRow and their settings rows into cloneConfigDO. The
     * copies get new ids and point at the cloned rows.
     */
    @Override
    protected void cloneItemRows(final Map tableDetails, final Row configDataItemRow, final Row clonedConfigDataItemRow, final DataObject configDOFromDB,
            final DataObject cloneConfigDO) throws DataAccessException {
        // Without zone rows in the source there is nothing to copy for any item.
        if (!configDOFromDB.containsTable("IEZoneConfigurationDataId")) {
            return;
        }
        Iterator zoneIterator = configDOFromDB.getRows("IEZoneConfigurationDataId", new Criteria(new Column("IEZoneConfigurationDataId", "CONFIG_DATA_ITEM_ID"), configDataItemRow.get("CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL));
        while (zoneIterator.hasNext()) {
            Row zoneRow = (Row) zoneIterator.next();
            // ZONE_CONFIG_DATA_ITEM_ID is the column cloneRow is told to renew, and the settings
            // copy below needs that new value.
            Row clonedZoneRow = cloneRow(zoneRow, "CONFIG_DATA_ITEM_ID", clonedConfigDataItemRow.get("CONFIG_DATA_ITEM_ID"), "ZONE_CONFIG_DATA_ITEM_ID");
            cloneConfigDO.addRow(clonedZoneRow);
            Row settingsRow = configDOFromDB.containsTable("IEZoneConfigurationSettings") ? configDOFromDB.getRow("IEZoneConfigurationSettings", new Criteria(new Column("IEZoneConfigurationSettings", "CONFIG_DATA_ITEM_ID"), zoneRow.get("ZONE_CONFIG_DATA_ITEM_ID"), QueryConstants.EQUAL)) : null;
            if (settingsRow != null) {
                // The settings copy takes its id from the cloned zone row, not the source row, so
                // it links to the copy.
                cloneConfigDO.addRow(cloneRow(settingsRow, "CONFIG_DATA_ITEM_ID", clonedZoneRow.get("ZONE_CONFIG_DATA_ITEM_ID"), null));
            }
        }
    }
}
