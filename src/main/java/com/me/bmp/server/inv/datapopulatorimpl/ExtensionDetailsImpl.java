/*
 * Stores browser extension entries for one resource and user. Each object in the payload array
 * gets the resource id, browser type and user name added. The objects then go to the populator
 * singleton in array order.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionDetailsImpl implements BMPInventory {

    @Override
    public boolean populateInventoryData(BMPInvdetails inventoryObject) throws JSONException, ClassNotFoundException, InstantiationException, DataAccessException, IllegalAccessException {

        JSONArray extensionData = (JSONArray) inventoryObject.strData;
        for (int i = 0; i < extensionData.length(); i++) {
            JSONObject extensionJSONObject = extensionData.getJSONObject(i);

            extensionJSONObject.put("RESOURCE_ID", inventoryObject.resourceId);
            extensionJSONObject.put("browser_type", inventoryObject.browserType);
            extensionJSONObject.put("UserName",inventoryObject.userName);

            // When an entry is rejected, the earlier entries have already been handed over. The
            // method returns false at the first rejection, and true for an empty array or when
            // every entry is accepted.
            if (!BMPInvDataPopulator.getInstance().addOrUpdateExtensionDetailsInRes(extensionJSONObject)) {
                return false;
            }
        }
        return true;
    }

}
