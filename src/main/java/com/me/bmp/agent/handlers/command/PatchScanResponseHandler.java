/*
 * Handles a patch scan response. The ResponseData object, tagged with RESOURCE_ID, feeds the patch
 * update and then the compliance update, and last the resource's pending command is deleted.
 */
package com.me.bmp.agent.handlers.command;

import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.compliance.ComplianceDataPopulator;
import com.me.bmp.server.patch.PatchHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PatchScanResponseHandler {

	Logger logger = Logger.getLogger("BSPPatchManagementLogger");

	public void processResponse(JSONObject jsonPacket){
		try{
			// RESOURCE_ID is copied into ResponseData so both populators below receive it from the
			// same object.
			jsonPacket.getJSONObject("CommandResponse").getJSONObject("ResponseData").put("RESOURCE_ID", jsonPacket.getLong("RESOURCE_ID"));
			new PatchHandler().updatePatchResponse(jsonPacket.getJSONObject("CommandResponse").getJSONObject("ResponseData"));
			new ComplianceDataPopulator().updateComplianceData(jsonPacket.getJSONObject("CommandResponse").getJSONObject("ResponseData"));
			// Runs only if both updates succeeded; the command id is looked up by the fixed
			// COMMAND_UUID "BrowserComponents".
			BMPCommandRepository.getInstance().deleteResourceCommand((Long) DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", "BrowserComponents", "COMMAND_ID"), jsonPacket.getLong("RESOURCE_ID"));
		}catch(Exception e){
			// The exception itself is logged, so its message and stack trace are kept.
			logger.log(Level.SEVERE, "exception occured while updating the patch data", e);
		}
	}

}
