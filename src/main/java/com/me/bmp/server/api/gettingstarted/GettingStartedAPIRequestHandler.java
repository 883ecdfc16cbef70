/*
 * Serves the getting-started data for one user. doGet reads user_id from the msg_header.filters
 * object of the JSON that BSPAPIUtil builds from the request, then asks GettingStartedFacade for
 * that user's data. doPost decodes the raw body as UTF-8 JSON, stamps the same user id into it and
 * hands it to the facade to store. Both put the facade result under RESPONSE with status 200.
 */
package com.me.bmp.server.api.gettingstarted;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.gettingstarted.GettingStartedFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class GettingStartedAPIRequestHandler extends ApiRequestHandler {
	public Object doGet(APIRequest apiRequest) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", 200);
			// getJSONObject and getLong throw JSONException when msg_header, filters or user_id is
			// missing, so a request without a user id ends as a 500 rather than a 400.
			responseJSON.put("RESPONSE", new GettingStartedFacade().getGettingStarted(Long.valueOf(BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_header").getJSONObject("filters").getLong("user_id"))));
			return responseJSON;
		} catch(JSONException ex) {
			throw new APIHTTPException(500, ex.getMessage());
		} catch(Exception ex) {
			// Any other exception raised in the try, including one from the facade, is also
			// reported as a 500 carrying that exception's own message.
			throw new APIHTTPException(500, ex.getMessage());
		}
	}
	public Object doPost(APIRequest apiRequest) throws HttpException {
		try {
			JSONObject responseJSON = new JSONObject();
			responseJSON.put("status", 200);
			// A body that is not a JSON object makes this constructor throw JSONException, which
			// surfaces as a 500.
			JSONObject jsonObject = new JSONObject(new String(apiRequest.requestBody, "UTF-8"));
			/**
			* This will add user id to the payload for user specific details.
			*/
			jsonObject.put("user_id",String.valueOf(BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_header").getJSONObject("filters").getLong("user_id")));
			// By this point user_id in the payload holds the header value as a string, replacing
			// any user_id the client sent in the body.
			responseJSON.put("RESPONSE", new GettingStartedFacade().setGettingStarted(jsonObject));
			return responseJSON;
		} catch(JSONException ex) {
			throw new APIHTTPException(500, ex.getMessage());
		} catch(Exception ex) {
			throw new APIHTTPException(500, ex.getMessage());
		}
	}
}
