/*
 * Records the outcome of a collection command reported by an agent. processResponse maps the
 * reported Status to a status constant and remarks. For Remove commands it also drops the profile
 * association and refreshes the device profile summary. It then writes the status and error code
 * for the collection and deletes the resource's pending command.
 */
package com.me.bmp.agent.handlers.command;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.server.config.BMPProfileAssociateHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CollectionCommandResponseHandler {
	public void processResponse(JSONObject jsonPacket){
		Integer errorCode = null;
		try{
			String commanduuid = jsonPacket.getString("CommandUUID");
			// The collection id is the part after '=': for a UUID ending in "=42", collection[1]
			// is "42". A UUID without '=' makes collection[1] throw, and that is logged below.
			String[] collection = commanduuid.split("=");
			String status = jsonPacket.optString("Status", "no_status");
			String remarks = "";
			// Stays -1, with empty remarks, when Status is any value other than the four handled
			// below.
			int statusConstant = -1;
			if(status.equalsIgnoreCase("acknowledged")){
				statusConstant = 6;
				remarks = I18N.getMsg("bmp.policy.appliedSuccessfully", new Object[0]);
			} else if (status.equalsIgnoreCase("error")){
				// Errors must carry ErrorChain; if it is absent, getJSONArray throws and nothing
				// is updated.
				JSONArray errcodeArray = jsonPacket.getJSONArray("ErrorChain");
				errorCode = errcodeArray.getJSONObject(0).getInt("ErrorCode");
				statusConstant = 7;
				remarks = errcodeArray.getJSONObject(0).getString("Description");
			} else if (status.equalsIgnoreCase("warning")){
				JSONArray errcodeArray = jsonPacket.optJSONArray("ErrorChain");
				// A warning may lack ErrorChain, which leaves errorCode null and remarks empty.
				if(errcodeArray != null && errcodeArray.length() > 0) {
					errorCode = errcodeArray.getJSONObject(0).getInt("ErrorCode");
					remarks = errcodeArray.getJSONObject(0).getString("Description");
				}
				statusConstant = 11;
			} else if (status.equalsIgnoreCase("no_status")){
				statusConstant = 9;
				remarks="No Status From the agent";
			}

			if (collection[0].contains("Remove")) {
				BMPProfileAssociateHandler.getInstance().deleteRecentProfileForResource(jsonPacket.optLong("RESOURCE_ID"), Long.parseLong(collection[1]));
				BMPProfileAssociateHandler.getInstance().updateDeviceProfileSummary(jsonPacket.getLong("RESOURCE_ID"));
			}
			MDMCollectionStatusUpdate.getInstance().updateMdmConfigStatus(jsonPacket.optLong("RESOURCE_ID"), collection[1], statusConstant, remarks);
			MDMCollectionStatusUpdate.getInstance().updateCollnToResErrorCode(jsonPacket.optLong("RESOURCE_ID"), Long.parseLong(collection[1]), errorCode);
			// The command id is looked up by the packet's full CommandUUID before the resource's
			// pending command is removed.
			BMPCommandRepository.getInstance().deleteResourceCommand((Long)DBUtil.getValueFromDB("MdCommands", "COMMAND_UUID", commanduuid, "COMMAND_ID"), jsonPacket.optLong("RESOURCE_ID"));
		}catch(Exception e){
			Logger.getLogger(CollectionCommandResponseHandler.class.getName()).log(Level.SEVERE, "Exception while processing collection command response", e);

		}
	}

}
