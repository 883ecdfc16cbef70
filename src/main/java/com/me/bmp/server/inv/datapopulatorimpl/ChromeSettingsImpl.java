/*
 * Stores one Chrome settings record: the payload is cast to a single JSON object, stamped with
 * user name, browser type and resource id, and handed to the populator singleton.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeSettingsImpl implements BMPInventory {

    @Override
    public boolean populateInventoryData(BMPInvdetails inventoryObject) throws JSONException, ClassNotFoundException, InstantiationException, DataAccessException, IllegalAccessException {
        JSONObject chromeSettings = (JSONObject) inventoryObject.strData;
        chromeSettings.put("UserName", inventoryObject.userName);
        chromeSettings.put("browser_type", inventoryObject.browserType);
        chromeSettings.put("RESOURCE_ID", inventoryObject.resourceId);
        BMPInvDataPopulator.getInstance().addOrUpdateChromeSettings(chromeSettings);
        // The populator's result is not checked, so this returns true whenever no exception is
        // thrown. JSON, reflection and data-access exceptions propagate to the caller.
        return (Boolean.TRUE);
    }
}
