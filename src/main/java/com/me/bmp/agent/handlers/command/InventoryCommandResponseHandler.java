package com.me.bmp.agent.handlers.command;

import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.inv.datapopulator.BMPInvDataHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import org.json.JSONObject;

public class InventoryCommandResponseHandler {

	public void processResponse(JSONObject jsonPacket){
		try{
			// RESOURCE_ID is copied into ResponseData so the inventory populator receives it.
			// Missing keys throw and are dropped silently.
			jsonPacket.getJSONObject("CommandResponse").getJSONObject("ResponseData").put("RESOURCE_ID", jsonPacket.getLong("RESOURCE_ID") );
			new BMPInvDataHandler().updateInventoryData(jsonPacket.getJSONObject("CommandResponse").getJSONObject("ResponseData"));
			// This looks up the fixed UUID "AssetScan", not the packet's own CommandUUID.
			BMPCommandRepository.getInstance().deleteResourceCommand((Long)DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", "AssetScan" , "COMMAND_ID"), jsonPacket.getLong("RESOURCE_ID") );
		}catch(Exception e){

		}
	}

}
