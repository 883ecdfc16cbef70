/*
 * Reads and updates the global export settings through ExportSettingsFacade. doPost passes only
 * the msg_body part of the converted request to updateExportSettings. doGet ignores the request
 * and returns getExportSettings. Both methods put the facade result under RESPONSE next to status
 * 200, and let every exception propagate to the caller.
 */
package com.me.bmp.server.api.exportdatasettings;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.exportdatasettings.ExportSettingsFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportSettingsApiHandler extends ApiRequestHandler {

	ExportSettingsFacade exportSettingsFacade = new ExportSettingsFacade();

	public Object doPost(APIRequest request) throws Exception {

		JSONObject responseJSON = new JSONObject();
		try {
			responseJSON.put("status", HttpServletResponse.SC_OK);
			
			JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(request);
			// optJSONObject returns null when msg_body is absent or is not an object, so
			// updateExportSettings can receive null instead of the request failing at this line.
			JSONObject msgBodyJSON = requestJSON.optJSONObject("msg_body");
			
			responseJSON.put("RESPONSE", exportSettingsFacade.updateExportSettings(msgBodyJSON));

		} catch (JSONException e) {
			responseJSON.put("status", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			throw e;
		} catch (Exception e) {
			responseJSON.put("status", HttpServletResponse.SC_BAD_REQUEST);
			throw e;
		}

		return responseJSON;
	}
	
	public Object doGet(APIRequest request) throws Exception {

		JSONObject responseJSON = new JSONObject();
		try {
			responseJSON.put("status", HttpServletResponse.SC_OK);
			responseJSON.put("RESPONSE", exportSettingsFacade.getExportSettings());

		} catch (JSONException e) {
			responseJSON.put("status", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			throw e;
		} catch (Exception e) {
			responseJSON.put("status", HttpServletResponse.SC_BAD_REQUEST);
			throw e;
		}

		return responseJSON;
	}
}
