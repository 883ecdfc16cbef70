/*
 * Collects per-URL Chrome content exceptions into one JSONObject, which setPayloadContent passes
 * to the inherited setPayloadContent(JSONObject). These cover allowed and blocked pairs for
 * cookies, images, JavaScript, keygen, notifications, plugins and popups, plus audio and video
 * capture. Each setter takes a Long and writes its decimal string to one fixed key.
 */
package com.me.bmp.server.payload.chrome;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeURLSpecificContentPayload extends com.me.bmp.server.payload.CommonPayload {

    /**
     * Holds the entries between calls; repeating a setter replaces the earlier value for that key.
     */
    JSONObject payload = new JSONObject();

    public ChromeURLSpecificContentPayload() {
    }

    public ChromeURLSpecificContentPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_CONTENT_URL_POLICY", payloadIdentifier, payloadDisplayName);
    }

    /**
     * Every setter here writes String.valueOf(value): 12L becomes "12", -1 becomes "-1" because no
     * setter here filters it out as the URL access payload does, and null becomes the text "null".
     */
    public void setAudioCaptureAllowedUrls(Long value) throws JSONException {
        payload.put("AudioCaptureAllowedUrls", String.valueOf(value));
    }

    public void setCookiesAllowedForUrls(Long value) throws JSONException {
        payload.put("CookiesAllowedForUrls", String.valueOf(value));
    }

    /**
     * The allowed, blocked and session-only keys are independent. Setting both
     * CookiesAllowedForUrls and CookiesBlockedForUrls keeps both in the object, and nothing here
     * resolves an overlap between them.
     */
    public void setCookiesBlockedForUrls(Long value) throws JSONException {
        payload.put("CookiesBlockedForUrls", String.valueOf(value));
    }

    public void setCookiesSessionOnlyForUrls(Long value) throws JSONException {
        payload.put("CookiesSessionOnlyForUrls", String.valueOf(value));
    }

    public void setImagesAllowedForUrls(Long value) throws JSONException {
        payload.put("ImagesAllowedForUrls", String.valueOf(value));
    }

    public void setImagesBlockedForUrls(Long value) throws JSONException {
        payload.put("ImagesBlockedForUrls", String.valueOf(value));
    }

    public void setJavaScriptAllowedForUrls(Long value) throws JSONException {
        payload.put("JavaScriptAllowedForUrls", String.valueOf(value));
    }

    public void setJavaScriptBlockedForUrls(Long value) throws JSONException {
        payload.put("JavaScriptBlockedForUrls", String.valueOf(value));
    }

    /**
     * The key written is "KeygenAllowedForUrls".
     */
    public void setKeygenAllwedForUrls(Long value) throws JSONException {
        payload.put("KeygenAllowedForUrls", String.valueOf(value));
    }

    public void setKeygenBlockedForUrls(Long value) throws JSONException {
        payload.put("KeygenBlockedForUrls", String.valueOf(value));
    }

    public void setNotificationsAllowedForUrls(Long value) throws JSONException {
        payload.put("NotificationsAllowedForUrls", String.valueOf(value));
    }

    public void setNotificationsBlockedForUrls(Long value) throws JSONException {
        payload.put("NotificationsBlockedForUrls", String.valueOf(value));
    }

    public void setPluginsAllowedForUrls(Long value) throws JSONException {
        payload.put("PluginsAllowedForUrls", String.valueOf(value));
    }

    public void setPluginsBlockedForUrls(Long value) throws JSONException {
        payload.put("PluginsBlockedForUrls", String.valueOf(value));
    }

    public void setPopupsAllowedForUrls(Long value) throws JSONException {
        payload.put("PopupsAllowedForUrls", String.valueOf(value));
    }

    public void setPopupsBlockedForUrls(Long value) throws JSONException {
        payload.put("PopupsBlockedForUrls", String.valueOf(value));
    }

    public void setVideoCaptureAllowedUrls(Long value) throws JSONException {
        payload.put("VideoCaptureAllowedUrls", String.valueOf(value));
    }

    /**
     * Passes the object with only the keys that were set; a key that was never set is absent
     * rather than given a default.
     */
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
