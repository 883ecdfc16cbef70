/*
 * Stores a resource's domain entries by walking the payload as a JSON array. Each object goes to
 * the populator singleton's addOrUpdateDomainDetail, with the resource id passed as a separate
 * argument rather than written into the object.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class DomainDetailsBMPImpl implements BMPInventory {

    private static final Logger LOGGER = Logger.getLogger(DomainDetailsBMPImpl.class.getName());

    @Override
    public boolean populateInventoryData(BMPInvdetails inventoryObject) throws JSONException {
        BMPInvDataPopulator invDataPopulator = BMPInvDataPopulator.getInstance();
        JSONArray domainData = (JSONArray) inventoryObject.strData;
        for (int i = 0; i < domainData.length(); i++) {
            // The two failure paths differ. A false result stops the loop and returns false at
            // once. An exception is logged with its index and the loop moves on, so a run where
            // every entry throws still returns true.
            try {
                if (!invDataPopulator.addOrUpdateDomainDetail(inventoryObject.resourceId, domainData.getJSONObject(i))) {
                    return false;
                }
            } catch (Exception exp) {
                LOGGER.log(Level.SEVERE, "Exception while storing domain detail at index " + i, exp);
            }
        }
        return (true);

    }

}
