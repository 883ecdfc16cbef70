/*
 * Stores a Firefox home page in a JSON object typed FIREFOX_HOMEPAGE_POLICY and passes it to the
 * parent.
 */
package com.me.bmp.server.payload.firefox;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class FirefoxHomepagePayload extends CommonPayload {

	JSONObject payload = new JSONObject();

	public FirefoxHomepagePayload() { }

	public FirefoxHomepagePayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException{
		super(payloadVersion, "FIREFOX_HOMEPAGE_POLICY", payloadIdentifier, payloadDisplayName);
	}

	public void setHomepageLocation(String value) throws JSONException {
		payload.put("FFHomePage", value);
		
		// A non-empty address also writes a lock flag of "1". An empty string writes the address
		// but no lock, leaving any earlier lock in place, and a null value fails here with a
		// NullPointerException after the put.
		if( ! value.isEmpty() ) {
			payload.put("FFHomePageLock", String.valueOf(1));
		}
	}

	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
