/*
 * Holds a small Chrome restriction policy: the homepage URL, a home-button flag and a bookmark-bar
 * flag, each written to one key of a JSONObject that setPayloadContent passes to the inherited
 * setPayloadContent(JSONObject).
 */
package com.me.bmp.server.payload.chrome;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromePolicyPayload extends com.me.bmp.server.payload.CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromePolicyPayload() {
    }

    public ChromePolicyPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_RESTRICTION_POLICY", payloadIdentifier, payloadDisplayName);
    }

    public void sethomepagelocation(String value) throws JSONException {
        payload.put("HomepageLocation", value);
    }
    
    /**
     * Stores the flag as a decimal string, so 0 becomes "0"; setBookmarkEnable uses the same form.
     */
    public void showhomebutton(Integer value) throws JSONException {
        payload.put("ShowHomeButton", String.valueOf(value));
    }

    public void setBookmarkEnable(Integer value) throws JSONException {
        payload.put("BookmarkBarEnabled", String.valueOf(value));
    }

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
