/*
 * Reads and updates export settings for an individual user through ExportSettingsFacade. Both
 * methods convert the request with BSPAPIUtil: doPost passes it to updateIndividualExportSettings
 * and doGet passes it to getIndividualExportSettings. Unlike ExportSettingsApiHandler, the whole
 * converted request is forwarded, not just its msg_body. The result goes under RESPONSE with
 * status 200, and exceptions are rethrown to the caller.
 */
package com.me.bmp.server.api.exportdatasettings;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.exportdatasettings.ExportSettingsFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class IndividualUserExportSettingsApiHandler extends ApiRequestHandler {

	ExportSettingsFacade exportSettingsFacade = new ExportSettingsFacade();

	public Object doPost(APIRequest request) throws Exception { 

		JSONObject responseJSON = new JSONObject();
		try {
			responseJSON.put("status", HttpServletResponse.SC_OK);
			JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(request);
			responseJSON.put("RESPONSE", exportSettingsFacade.updateIndividualExportSettings(requestJSON));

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
			JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(request);
			// A GET is converted by BSPAPIUtil just like a POST, so the facade receives the same
			// request shape for both methods.
			responseJSON.put("RESPONSE", exportSettingsFacade.getIndividualExportSettings(requestJSON));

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
