/*
 * Stores Firefox proxy settings in a JSON object typed FIREFOX_PROXY_PAYLOAD and passes it to the
 * parent; strings are stored as given.
 */
package com.me.bmp.server.payload.firefox;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class FirefoxProxyPayload extends CommonPayload {

	JSONObject payload = new JSONObject();

	public FirefoxProxyPayload() { }

	public FirefoxProxyPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException{
		super(payloadVersion, "FIREFOX_PROXY_PAYLOAD", payloadIdentifier, payloadDisplayName);
	}

	public void setProxyMode(String value) throws JSONException {
		payload.put("FFProxyMode", value);

		// A non-empty mode adds the lock flag "1"; an empty mode leaves any earlier lock in place.
		if( ! value.isEmpty() ) {
			payload.put("FFProxyLock", String.valueOf(1));
		}
	}

	public void setProxyPacUrl(String value) throws JSONException {
		// Unlike mode and server, the PAC address sets no extra flag.
		payload.put("FFProxypacurl", value);
	}

	public void setProxyServer(String value) throws JSONException {
		payload.put("FFProxyServer", value);
		
		// A non-empty server also sets UseHTTPProxyForAllProtocols to "1", and an empty one leaves
		// that key as it was.
		if( ! value.isEmpty() ) {
			payload.put("UseHTTPProxyForAllProtocols", String.valueOf(1));
		}

	}

	@Override
	public void setPayloadContent() throws JSONException {
		setPayloadContent(payload);
	}
}
