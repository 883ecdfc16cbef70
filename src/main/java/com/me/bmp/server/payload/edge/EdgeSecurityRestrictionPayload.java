/*
 * Builds Edge security restriction settings in a JSON object typed EDGE_SECURITY_PAYLOAD and
 * passes it to the parent. Each setter writes one key, storing its integer as a string. The
 * exception is the password manager setter, which maps 0 and 1 to "No" and "Yes" and otherwise
 * writes nothing. Setters may run in any order, and a repeated call replaces the earlier value.
 */
package com.me.bmp.server.payload.edge;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class EdgeSecurityRestrictionPayload extends CommonPayload{

	/**
	 * Starts empty for each instance; only keys whose setters ran are present.
	 */
	JSONObject payload = new JSONObject();

	public EdgeSecurityRestrictionPayload() { }

	public EdgeSecurityRestrictionPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException{
		super(payloadVersion, "EDGE_SECURITY_PAYLOAD", payloadIdentifier, payloadDisplayName);
	}
	
	public void setAllowDeveloperTools(Integer value) throws JSONException {
		payload.put("AllowDeveloperTools", String.valueOf(value));
	}
	
	public void seAllowExtensions(Integer value) throws JSONException {
		payload.put("AllowExtensions", String.valueOf(value));
	}
	
	public void setAllowInPrivate(Integer value) throws JSONException {
		payload.put("AllowInPrivate", String.valueOf(value));
	}
	
	public void setAllowCVList(Integer value) throws JSONException {
		payload.put("AllowCVList", String.valueOf(value));
	}
	
	public void setAllowDoNotTrack(Integer value) throws JSONException {
		payload.put("AllowDoNotTrack", String.valueOf(value));
	}
	
	public void setAllowPasswordManager(Integer value) throws JSONException {
		// Codes other than 0 and 1, for example 2, leave the key untouched.
		if (value==0) {
			payload.put("AllowPasswordManager", "No");
		}else if (value==1) {
			payload.put("AllowPasswordManager", "Yes");
		}			
	}

	public void setAllowSmartScreen(Integer value) throws JSONException {
		payload.put("AllowSmartScreen", String.valueOf(value));
	}
	
	public void setPreventAccessToAboutFlagsInMicrosoftEdge(Integer value) throws JSONException {
		payload.put("PreventAccessToAboutFlagsInMicrosoftEdge", String.valueOf(value));
	}
	
	public void setPreventSmartScreenPromptOverride(Integer value) throws JSONException {
		payload.put("PreventSmartScreenPromptOverride", String.valueOf(value));
	}
	
	/**
	 * Writes the key ending in ForFiles, which is separate from the one the previous setter
	 * writes, so the two can hold different values.
	 */
	public void setPreventSmartScreenPromptOverrideFiles(Integer value) throws JSONException {
		payload.put("PreventSmartScreenPromptOverrideForFiles", String.valueOf(value));
	}
	

	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
