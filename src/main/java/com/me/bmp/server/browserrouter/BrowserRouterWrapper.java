/*
 * Rewrites JSON between a router-facing shape and a generic profile/payload shape. The request
 * method renames router-specific identifier and body keys to profile keys and stamps fixed type
 * codes. The response method renames top-level profile keys back to router-prefixed names. Both
 * methods change the object they are given in place and return that same object.
 */
package com.me.bmp.server.browserrouter;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.util.JSONUtil;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserRouterWrapper {
	
	/**
	 * msg_header and its resource_identifier must be JSON objects, or getJSONObject throws
	 * JSONException. Each rename runs only when its source key exists, so a request without router
	 * keys passes through unchanged except for the type codes below.
	 */
	public static JSONObject toJSONFromRouterRequest(JSONObject requestJSON) throws HttpException, DataAccessException, JSONException{
		JSONObject headerJSON = requestJSON.getJSONObject("msg_header");
        JSONObject idJSON = headerJSON.getJSONObject("resource_identifier");
        if(idJSON.has("browser_route_id")) {
        	JSONUtil.renameKey(idJSON, "browser_route_id", "profile_id");
        }
        
        if(idJSON.has("router_payload_id")) {
        	JSONUtil.renameKey(idJSON, "router_payload_id", "payload_id");
        }
        headerJSON.put("resource_identifier", idJSON);
        requestJSON.put("msg_header", headerJSON);
        
        if(requestJSON.has("msg_body")) {
        	JSONObject msgbody = requestJSON.getJSONObject("msg_body");
        	// PROFILE_TYPE is set to 64011 whenever a body is present, overwriting any value the
        	// caller sent.
        	msgbody.put("PROFILE_TYPE", 64011);
        	
        	if(msgbody.has("ROUTER_PROFILE_NAME")) {
        		JSONUtil.renameKey(msgbody, "ROUTER_PROFILE_NAME", "PROFILE_NAME");
        	}
        	
        	if(msgbody.has("ROUTER_PROFILE_DESCRIPTION")) {
        		JSONUtil.renameKey(msgbody, "ROUTER_PROFILE_DESCRIPTION", "PROFILE_DESCRIPTION");
        	}
        	
        	if(msgbody.has("ROUTER_PAYLOADS")) {
        		JSONUtil.renameKey(msgbody, "ROUTER_PAYLOADS", "PAYLOADS");
        		// PAYLOADS must be a JSON object here, or getJSONObject throws. PAYLOAD_TYPE 64100
        		// is added only when it has no BROWSER_ROUTER key.
        		if(!msgbody.getJSONObject("PAYLOADS").has("BROWSER_ROUTER")) {
        			msgbody.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64100);
        		}
        		
        	}
        }
		
		return requestJSON;
	}
	
	/**
	 * Only top-level keys are renamed. The payload key matched here is lowercase "payloads",
	 * unlike the uppercase keys handled on the request side.
	 */
	public static JSONObject toJSONFromRouterResponse(JSONObject responseJSON) throws JSONException {
        if(responseJSON.has("PROFILE_NAME")) {
    		JSONUtil.renameKey(responseJSON, "PROFILE_NAME", "router_profile_name");
    	}
        if(responseJSON.has("PROFILE_ID")) {
    		JSONUtil.renameKey(responseJSON, "PROFILE_ID", "router_profile_id");
    	}
        if(responseJSON.has("PROFILE_DESCRIPTION")) {
    		JSONUtil.renameKey(responseJSON, "PROFILE_DESCRIPTION", "router_profile_description");
    	}
        if(responseJSON.has("payloads")) {
    		JSONUtil.renameKey(responseJSON, "payloads", "router_payload");
    	}
        return responseJSON;
	}

}
