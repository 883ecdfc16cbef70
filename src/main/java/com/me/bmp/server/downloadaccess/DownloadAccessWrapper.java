package com.me.bmp.server.downloadaccess;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.util.JSONUtil;
import com.me.mdm.api.error.APIHTTPException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class to convert the Input json into the profile format
 */

public class DownloadAccessWrapper {

	/**
	 * Method to rename the download access keys of the router request to profile keys
	 * 
	 * @param jsobj
	 * @return
	 * @throws APIHTTPException
	 * @throws DataAccessException
	 * @throws JSONException
	 */
	public static JSONObject toJSONFromRouterRequest(JSONObject jsobj)
			throws APIHTTPException, DataAccessException, JSONException
	{
		// The incoming object is changed in place and returned.
		JSONObject requestJSON = jsobj;
		JSONObject headerJSON = requestJSON.getJSONObject("msg_header");
		JSONObject idJSON = headerJSON.getJSONObject("resource_identifier");

		// The key is matched exactly as spelled and is renamed only if present.
		if(idJSON.has("download_acces_id"))
		{
			JSONUtil.renameKey(idJSON, "download_acces_id", "profile_id");
		}
		headerJSON.put("resource_identifier", idJSON);
		requestJSON.put("msg_header", headerJSON);
		if (requestJSON.has("msg_body"))
		{
			JSONObject msgbody = requestJSON.getJSONObject("msg_body");
			// Always overwrites PROFILE_TYPE with 64005, the type DownloadAccessFacade requires
			// when publishing.
			msgbody.put("PROFILE_TYPE", 64005);
			if(msgbody.has("DOWNLOAD_ACCESS_NAME"))
			{
				JSONUtil.renameKey(msgbody, "DOWNLOAD_ACCESS_NAME", "PROFILE_NAME");
			}
			if(msgbody.has("DOWNLOAD_ACCESS_PROFILE_DESCRIPTION"))
			{
				JSONUtil.renameKey(msgbody, "DOWNLOAD_ACCESS_PROFILE_DESCRIPTION", "PROFILE_DESCRIPTION");
			}
			if(msgbody.has("DOWNLOAD_ACCESS_PAYLOADS"))
			{
				JSONUtil.renameKey(msgbody, "DOWNLOAD_ACCESS_PAYLOADS", "PAYLOADS");
				// PAYLOADS must be a JSON object. PAYLOAD_TYPE 64800 is added only when there is
				// no DOWNLOAD_ACCESS entry.
				if(!msgbody.getJSONObject("PAYLOADS").has("DOWNLOAD_ACCESS"))
				{
					msgbody.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64800);
				}
			}
		}
		return requestJSON;
	}
	

}
