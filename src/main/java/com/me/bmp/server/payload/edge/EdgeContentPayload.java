/*
 * Builds Edge content settings as string values in a JSON object typed EDGE_CONTENT_PAYLOAD and
 * passes it to the parent. Most setters stringify their integer, while the autofill and pop-up
 * setters translate 0 and 1 into "No" and "Yes".
 */
package com.me.bmp.server.payload.edge;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class EdgeContentPayload extends CommonPayload {

	JSONObject payload = new JSONObject();

	public EdgeContentPayload() { }

	public EdgeContentPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException{
		super(payloadVersion, "EDGE_CONTENT_PAYLOAD", payloadIdentifier, payloadDisplayName);
	}
	public void setAllowFlash(Integer value) throws JSONException {
		payload.put("AllowFlash", String.valueOf(value));
	}

	public void setAllowAutofill(Integer value) throws JSONException {
		// Only 0 and 1 write a key; any other code leaves AllowAutofill absent or at its earlier
		// value.
		if (value==0) {
			payload.put("AllowAutofill", "No");
		}else if (value==1) {
			payload.put("AllowAutofill", "Yes");
		}
	}

	public void setCookies(Integer value) throws JSONException {
		payload.put("Cookies", String.valueOf(value));
	}

	public void setAllowPopups(Integer value) throws JSONException {
		// As with autofill, a code other than 0 or 1 writes nothing.
		if(value == 0) {
			payload.put("AllowPopups", "No");
		}else if(value == 1) {
			payload.put("AllowPopups", "Yes");
		}
	}

	public void setAllowFlashClickToRun(Integer value) throws JSONException {
		payload.put("AllowFlashClickToRun", String.valueOf(value));
	}

	public void setAllowClearingBrowsingDataOnExit(Integer value) throws JSONException {
		payload.put("AllowClearingBrowsingDataOnExit", String.valueOf(value));
	}

	public void setAllowSearchSuggestionsinAddressBar(Integer value) throws JSONException {
		payload.put("AllowSearchSuggestionsinAddressBar", String.valueOf(value));
	}

	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
