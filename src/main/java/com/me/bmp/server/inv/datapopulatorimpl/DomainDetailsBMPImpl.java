package com.me.bmp.server.inv.datapopulatorimpl;

import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import org.json.JSONArray;
import org.json.JSONException;

public class DomainDetailsBMPImpl implements BMPInventory {

    @Override
    public boolean populateInventoryData(BMPInvdetails inventoryObject) throws JSONException {
        BMPInvDataPopulator invDataPopulator = BMPInvDataPopulator.getInstance();
        JSONArray domainData = (JSONArray) inventoryObject.strData;
        // An empty array stores nothing and returns true.
        for (int i = 0; i < domainData.length(); i++) {
            try {
                // A false result stops the loop and returns false, but a thrown exception does
                // not; the loop moves on to the next entry.
                if (!invDataPopulator.addOrUpdateDomainDetail(inventoryObject.resourceId, domainData.getJSONObject(i))) {
                    return false;
                }
            } catch (Exception exp) {
                exp.getMessage();
            }
        }
        return (true);

    }

}
