/*
 * Stores browser inventory for one resource. The payload is read as a JSON array, and each entry
 * is tagged with the resource id and user name. Entries go to the populator singleton one at a
 * time, and the method returns false at the first one the populator rejects.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserDetailsBMPInvImpl implements BMPInventory {

    @Override
    public boolean populateInventoryData(BMPInvdetails inventoryObject) throws Exception {
        JSONArray inventoryData = (JSONArray) inventoryObject.strData;

        for (int i = 0; i < inventoryData.length(); i++) {
            JSONObject browserInvData = new JSONObject();
            browserInvData = inventoryData.getJSONObject(i);
            // These keys are added into the array's own entry object, not into a copy. An empty
            // array returns true without any populator call.
            browserInvData.put("RESOURCE_ID", inventoryObject.resourceId);
            browserInvData.put("UserName", inventoryObject.userName);
            if (!BMPInvDataPopulator.getInstance().addOrUpdateBrowserDetails(browserInvData)) {
                return (Boolean.FALSE);
            }
        }
        return (Boolean.TRUE);

    }

}
