/*
 * Looks up one extension's details. doGet reads extension_id from the msg_header
 * resource_identifier of the converted request and passes it to
 * ExtensionHandler.getExtensionDetails under the key binary_id.
 */
package com.me.bmp.server.api.extension;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.extension.ExtensionHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class IndividualExtensionAPIRequestHandler extends ApiRequestHandler {

	ExtensionHandler extensionHandler = new ExtensionHandler();

	public Object doGet(APIRequest request) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", HttpServletResponse.SC_OK);
			JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(request);
			// getLong throws JSONException when msg_header, resource_identifier or extension_id is
			// missing or not numeric, which gives a 400. For extension_id 42, the handler sends
			// {"binary_id": 42}.
			Long binary_id = requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("extension_id");
			JSONObject extensionRequestJSON = new JSONObject();
			extensionRequestJSON.put("binary_id", binary_id);
			responseJSON.put("RESPONSE", extensionHandler.getExtensionDetails(extensionRequestJSON));
			return responseJSON;
		}
		catch(HttpException e) 
		{
			throw e;
		}
		catch(Exception e) 
		{
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
		}
	}
}
