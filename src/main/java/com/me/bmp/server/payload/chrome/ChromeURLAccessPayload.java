/*
 * Writes Chrome URL allow and block entries as decimal strings into one JSONObject for the
 * inherited setPayloadContent(JSONObject).
 */
package com.me.bmp.server.payload.chrome;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeURLAccessPayload extends com.me.bmp.server.payload.CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromeURLAccessPayload() {
    }

    public ChromeURLAccessPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_URL_ACCESS_POLICY", payloadIdentifier, payloadDisplayName);
    }

    /**
     * Any value other than -1 also sets URLBlacklist to "*", so the order of calls matters:
     * whitelist 5 then blacklist 7 leaves URLBlacklist "7", while the reverse order leaves "*".
     */
    public void setWhitelistedUrls(Long value) throws JSONException {
        payload.put("URLWhitelist", String.valueOf(value));
        if(value!=-1){
            payload.put("URLBlacklist", String.valueOf("*"));
        }
    }
    
    /**
     * A value of -1 leaves any existing URLBlacklist untouched.
     */
    public void setBlacklistedUrls(Long value) throws JSONException {
        if(value!=-1){
            payload.put("URLBlacklist", String.valueOf(value));
        }
    }

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
