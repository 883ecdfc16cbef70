/*
 * Records a resource's default browser. The payload is read as a plain string and wrapped with the
 * resource id into a new JSON object. That object is passed to the populator singleton, and its
 * boolean result becomes this method's result.
 */
package com.me.bmp.server.inv.datapopulatorimpl;

import com.me.bmp.server.inv.datapopulator.BMPInvDataPopulator;
import com.me.bmp.server.inv.datapopulator.BMPInvdetails;
import com.me.bmp.server.inv.datapopulator.BMPInventory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSettingsImpl implements BMPInventory {

    Logger logger = Logger.getLogger("BMPInventoryLogger");

    @Override
    public boolean populateInventoryData(BMPInvdetails inventoryObject) throws JSONException {
        String defaultBrowser = (String) inventoryObject.strData;
        JSONObject json = new JSONObject();
        json.put("resource_id", inventoryObject.resourceId);
        json.put("DefaultBrowser", defaultBrowser);

        // Exceptions from the populator call are logged and turned into false. Errors raised
        // before this block, such as a failed cast of the payload or a JSON error while building
        // the object, still reach the caller.
        try {
            if (BMPInvDataPopulator.getInstance().addOrUpdateDefaultBrowser(json)) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while populating the default browser data", ex);
            return false;
        }
    }
}
