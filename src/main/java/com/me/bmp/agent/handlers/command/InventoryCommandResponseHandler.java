/*
 * Stores the inventory data from an agent's asset scan response, then clears the resource's
 * pending scan command.
 */
package com.me.bmp.agent.handlers.command;

import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.inv.datapopulator.BMPInvDataHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InventoryCommandResponseHandler {

	public void processResponse(JSONObject jsonPacket){
		try{
			// RESOURCE_ID is copied into ResponseData so the inventory populator receives it.
			// Missing keys throw and are logged.
			jsonPacket.getJSONObject("CommandResponse").getJSONObject("ResponseData").put("RESOURCE_ID", jsonPacket.getLong("RESOURCE_ID") );
			// These calls run in order, so if the inventory update throws, the pending command is
			// not deleted.
			new BMPInvDataHandler().updateInventoryData(jsonPacket.getJSONObject("CommandResponse").getJSONObject("ResponseData"));
			// The command id is looked up with the fixed value "AssetScan" as COMMAND_UUID, not
			// the packet's own CommandUUID.
			BMPCommandRepository.getInstance().deleteResourceCommand((Long)DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", "AssetScan" , "COMMAND_ID"), jsonPacket.getLong("RESOURCE_ID") );
		}catch(Exception e){
			Logger.getLogger(InventoryCommandResponseHandler.class.getName()).log(Level.SEVERE, "Failed to process inventory command response", e);
		}
	}

}
