/*
 * Routes a JSON command response by its UDID value. An AssetScan response passes its ResponseData
 * to the inventory handler, then removes the AssetScan command for the resource named in that
 * data. An InstallProfile response updates the status of the collection encoded in the UDID, then
 * removes the command matching the response's UUID. Both branches look up the numeric command id
 * in MdCommands by COMMAND_UUID before deleting.
 */
package com.me.bmp.server.command;

import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.inv.datapopulator.BMPInvDataHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BMPCommandHandler {

    Logger logger = Logger.getLogger("BMPOneLineLogger");

    public void processCommand(JSONObject command) throws JSONException, Exception {

        HashMap<String, Object> cmdMap = JSONUtil.getInstance().ConvertJSONObjectToHash(command);

        String deviceCommand     = null;
        String strCommandUuid    = null;
        String strUDID           = null;
        String strStatus         = null;
        String strState          = null;
        String remarks           = null;

        Long resourceID          = null;
        Long enrollmentRequestId = null;
        Long errorCode           = null;

        String collectionId      = null;

        // UDID is required because it is dereferenced below without a null check, and its value
        // selects the branch.
        strUDID         = (String) cmdMap.get("UDID");
        strCommandUuid  = (String) cmdMap.get("CommandUUID");
        strStatus       = (String) cmdMap.get("Status");
        strState        = (String) cmdMap.get("State");

        resourceID      = (Long) cmdMap.get("ResourceID");
        // This test ignores case, while the InstallProfile test below is a case-sensitive
        // substring match.
        if (strUDID.equalsIgnoreCase("AssetScan")) {
            try {
                JSONObject cmdResponse = (JSONObject) cmdMap.get("CommandResponse");
                JSONObject bmpinv = cmdResponse.optJSONObject("ResponseData");
                BMPInvDataHandler devInv = new BMPInvDataHandler();
                devInv.updateInventoryData(bmpinv);
                
                Long cmdId = (Long)DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", "AssetScan","COMMAND_ID");
                // The resource id here comes from RESOURCE_ID in the inventory payload, not from
                // the ResourceID read from the map.
                BMPCommandRepository.getInstance().deleteResourceCommand(cmdId, bmpinv.getLong("RESOURCE_ID"));
                
            } catch (Exception e) {
                // Any failure in this branch is logged and not rethrown, including a missing
                // CommandResponse.
                logger.log(Level.SEVERE, "Exception occured while processing asset scan command", e);
            }
        } else if (strUDID.contains("InstallProfile")) {
            // UDID has the form "...InstallProfile...=<collectionId>"
            String parts[] = strUDID.split("=");
            // For a UDID such as "InstallProfile=42" this gives "42". With no "=", the index
            // throws, and that exception leaves the method because only SyMException is caught
            // below.
            collectionId = parts[1];
            try {
                // Update the collection status.
                MDMCollectionStatusUpdate.getInstance().updateMdmConfigStatus(resourceID, collectionId, 1, strStatus);
                BMPCommandRepository.getInstance().deleteResourceCommand((Long)DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", strCommandUuid,"COMMAND_ID"), resourceID);
                
            } catch (SyMException ex) {
                logger.log(Level.SEVERE, null, ex);
            }
        }
    }
    
}
