/*
 * Collects Chrome sign-in, profile and download-directory settings into one JSONObject for the
 * inherited setPayloadContent(JSONObject). Integer flags become decimal strings and text settings
 * are stored unchanged.
 */
package com.me.bmp.server.payload.chrome;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeSignInPayload extends com.me.bmp.server.payload.CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromeSignInPayload() {
    }

    public ChromeSignInPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_SIGN_IN_POLICY", payloadIdentifier, payloadDisplayName);
    }

    /**
     * Integer setters here write String.valueOf(value), so 0 becomes "0" and null becomes the text
     * "null".
     */
    public void setAddPerson(Integer value) throws JSONException {
        payload.put("BrowserAddPersonEnabled", String.valueOf(value));
    }

    public void setBrowserSignin(Integer value) throws JSONException {
        payload.put("BrowserSignIn", String.valueOf(value));
    }

    public void setGuestMode(Integer value) throws JSONException {
        payload.put("BrowserGuestModeEnabled", String.valueOf(value));
    }

    public void setForceEphemeral(Integer value) throws JSONException {
        payload.put("ForceEphemeralProfiles", String.valueOf(value));
    }

    /**
     * The pattern string is stored as given, with no validation. A null value removes the key
     * rather than storing null, and the same holds for setDownloadDirectory.
     */
    public void setSignInPattern(String value) throws JSONException {
        payload.put("SignInPattern", value);
    }
    
     public void setDownloadDirectory(String value) throws JSONException {
        payload.put("DownloadDirectory", value);
    }
   

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
