/*
 * Stores Firefox URL allow and block list values, given as numbers, in a JSON object typed
 * FIREFOX_URL_ACCESS_POLICY, where -1 is treated specially by both setters.
 */
package com.me.bmp.server.payload.firefox;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class FirefoxURLAccessPayload extends CommonPayload {

	JSONObject payload = new JSONObject();

	public FirefoxURLAccessPayload() { }

	public FirefoxURLAccessPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException{
		super(payloadVersion, "FIREFOX_URL_ACCESS_POLICY", payloadIdentifier, payloadDisplayName);
	}

	public void setWhitelistedUrls(Long value) throws JSONException {
		payload.put("FFUrlWhiteList", String.valueOf(value));
		
		// Any value other than -1 also sets the block list to "*", so setBlacklistedUrls must run
		// after this method for its value to survive. A -1 is still written here as "-1".
		if(value != -1) {
			payload.put("FFUrlBlacklist", String.valueOf("*"));
		}
	}

	public void setBlacklistedUrls(Long value) throws JSONException {
		
		// A -1 writes nothing, leaving either a "*" from setWhitelistedUrls or no key at all; the
		// Long is unboxed for this comparison, so null fails here.
		if(value != -1) {
			payload.put("FFUrlBlacklist", String.valueOf(value));
		}
	}

	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
