/*
 * Creates, regenerates and invalidates API keys for the integration service, reading login id,
 * user id and key id from the request's msg_header section. Each method builds a property JSON and
 * passes it to a new APIKeyUtil instance. The generate path also attaches every API scope of the
 * user and, when a key already existed for that login and service, the id of that earlier key.
 */
package com.me.bmp.server.integration.desktopcentral;

import com.me.bmp.server.authentication.APIAuthKeyHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.authentication.APIKeyUtil;

import org.json.JSONObject;

public class DCIntegrationAuthKeyHandler {

	/**
	 * Looks up any existing key for the login and service before creating the new one, so
	 * api_key_id in the response refers to the key found beforehand, not to the one just created.
	 */
	public JSONObject generateAPIKeyForDCIntegration(JSONObject jsonObject) throws Exception{
		APIAuthKeyHandler apiAuthKeyHandler = new APIAuthKeyHandler();
		APIKeyUtil akeyutil = APIKeyUtil.getNewInstance();
		Object apiKey=null;
		// getLong throws JSONException when msg_header, filters or login_id is missing, so nothing
		// is created for a malformed request.
		Long loginId = jsonObject.getJSONObject("msg_header").getJSONObject("filters").getLong("login_id");
		apiKey = apiAuthKeyHandler.getApiKeyForLoginID(loginId, APIAuthKeyHandler.getDCBSPIntegServiceID()); 
		JSONObject apiKeyProp = new JSONObject();
		// USER_ID and logged_in_user both take the same user_id from the filters.
		apiKeyProp.put("USER_ID",jsonObject.getJSONObject("msg_header").getJSONObject("filters").getLong("user_id"));
		apiKeyProp.put("logged_in_user", jsonObject.getJSONObject("msg_header").getJSONObject("filters").getLong("user_id"));
		apiKeyProp.put("SERVICE_ID", APIAuthKeyHandler.getDCBSPIntegServiceID());

		// Scopes come from the user id resolved from login_id, not from the user_id in the
		// filters.
		apiKeyProp.put("scope_ids", apiAuthKeyHandler.getAllAPIScopesForUser(DMUserHandler.getUserID(loginId)));

		JSONObject responseJSON = akeyutil.createAPIKey(apiKeyProp);

		// Added only when a key existed before this call; otherwise the response holds just what
		// createAPIKey returned.
		if(apiKey != null)
			responseJSON.put("api_key_id", DBUtil.getValueFromDB("APIKeyInfo","API_KEY",apiKey,"API_KEY_ID"));

		return responseJSON;
	}


	public JSONObject regenerateAPIKeyForDCIntegration(JSONObject jsonObject) throws Exception{
		APIKeyUtil akeyutil = APIKeyUtil.getNewInstance();
		JSONObject apiKeyProp = new JSONObject();

		// dcap_id is passed with its raw JSON type, because get is used rather than getLong.
		apiKeyProp.put("API_KEY_ID",jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").get("dcap_id"));
		apiKeyProp.put("logged_in_user",jsonObject.getJSONObject("msg_header").getJSONObject("filters").get("user_id"));
		JSONObject responseJSON = akeyutil.regenerateAPIKey(apiKeyProp);
		return responseJSON;
	}


	public boolean invalidateAPIkeyForDCIntegration(JSONObject jsonObject) throws Exception{
		APIKeyUtil akeyutil = APIKeyUtil.getNewInstance();		
		JSONObject apiKeyProp = new JSONObject();

		apiKeyProp.put("API_KEY_ID",jsonObject.getJSONObject("msg_header").getJSONObject("resource_identifier").get("dcap_id"));
		apiKeyProp.put("logged_in_user",jsonObject.getJSONObject("msg_header").getJSONObject("filters").get("user_id"));

		return akeyutil.invalidateAPIKey(apiKeyProp);

	}

}
