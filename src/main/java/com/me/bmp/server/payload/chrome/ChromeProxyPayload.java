/*
 * Assembles Chrome proxy settings into one JSONObject, one key per setter, for the inherited
 * setPayloadContent(JSONObject). Numbers become decimal strings and text values are stored as
 * given.
 */
package com.me.bmp.server.payload.chrome;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeProxyPayload extends com.me.bmp.server.payload.CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromeProxyPayload() {
    }

    public ChromeProxyPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_PROXY_POLICY", payloadIdentifier, payloadDisplayName);
    }

    public void setMaxConnectionsPerProxy(Integer value) throws JSONException {
        payload.put("MaxConnectionsPerProxy", String.valueOf(value));
    }
    
    /**
     * Takes a Long rather than a list of hosts and writes its decimal form, so 42L becomes "42"; a
     * null Long becomes the text "null".
     */
    public void setProxyBypassList(Long value) throws JSONException {
        payload.put("ProxyBypassList", String.valueOf(value));
    }
    
    /**
     * Mode, PAC URL and server are stored unchanged, and nothing here ties them together, so a
     * caller can set any combination of them.
     */
    public void setProxyMode(String value) throws JSONException {
        payload.put("ProxyMode", value);
    }
    
    public void setProxyPacUrl(String value) throws JSONException {
        payload.put("ProxyPacUrl", value);
    }
    
    public void setProxyServer(String value) throws JSONException {
        payload.put("ProxyServer", value);
    }
    
    public void setWPADQuickCheckEnabled(Integer value) throws JSONException {
        payload.put("WPADQuickCheckEnabled", String.valueOf(value));
    }

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
