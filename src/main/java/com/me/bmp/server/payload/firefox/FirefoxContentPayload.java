/*
 * Gathers Firefox control panel settings into a JSON object typed FIREFOX_CONTROLPANEL_PAYLOAD and
 * passes it to the parent. Every setter stores its integer as a string under a key prefixed FF, so
 * 1 becomes "1", and none of them translate or check the code. Setters are independent of each
 * other and of call order, and calling one twice keeps the last value.
 */
package com.me.bmp.server.payload.firefox;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class FirefoxContentPayload extends CommonPayload {

	/**
	 * Each instance keeps its own object; keys whose setters were never called are left out.
	 */
	JSONObject payload = new JSONObject();

	public FirefoxContentPayload() { }

	public FirefoxContentPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException{
		super(payloadVersion, "FIREFOX_CONTROLPANEL_PAYLOAD", payloadIdentifier, payloadDisplayName);
	}

	public void setBlockAboutAddons(Integer value) throws JSONException {
		// String.valueOf(Object) is chosen for an Integer, so a null value is written as the text
		// "null" rather than failing, as in every setter here.
		payload.put("FFBlockAboutAddons", String.valueOf(value));
	}

	public void setBlockAboutConfig(Integer value) throws JSONException {
		payload.put("FFBlockAboutConfig", String.valueOf(value));
	}

	public void setBlockAboutProfiles(Integer value) throws JSONException {
		payload.put("FFBlockAboutProfiles", String.valueOf(value));
	}

	public void setBlockAboutSupport(Integer value) throws JSONException {
		payload.put("FFBlockAboutSupport", String.valueOf(value));
	}

	public void setDisableDeveloperTools(Integer value) throws JSONException {
		payload.put("FFDisableDeveloperTools", String.valueOf(value));
	}

	public void setDisableBuiltinPDFViewer(Integer value) throws JSONException {
		payload.put("FFDisableBuiltinPDFViewer", String.valueOf(value));
	}

	public void setDisableFirefoxScreenshots(Integer value) throws JSONException {
		payload.put("FFDisableFirefoxScreenshots", String.valueOf(value));
	}

	public void setDisableFirefoxAccounts(Integer value) throws JSONException {
		payload.put("FFDisableFirefoxAccounts", String.valueOf(value));
	}

	public void setDisablePrivateBrowsing(Integer value) throws JSONException {
		payload.put("FFDisablePrivateBrowsing", String.valueOf(value));
	}

	public void setDisplayBookmarksToolbar(Integer value) throws JSONException {
		payload.put("FFDisplayBookmarksToolbar", String.valueOf(value));
	}

	public void setDisplayMenuBar(Integer value) throws JSONException {
		payload.put("FFDisplayMenuBar", String.valueOf(value));
	}

	public void setDisableUpdates(Integer value) throws JSONException {
		// Writes the app update key FFDisableAppUpdate.
		payload.put("FFDisableAppUpdate", String.valueOf(value));
	}

	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
