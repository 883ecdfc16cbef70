/*
 * Collects Chrome content-setting defaults and the audio and video capture permissions into one
 * JSONObject. Each setter writes one fixed key, and setPayloadContent passes the object to the
 * inherited setPayloadContent(JSONObject) with whatever keys have been set so far.
 */
package com.me.bmp.server.payload.chrome;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeContentPayload extends com.me.bmp.server.payload.CommonPayload {

    /**
     * Holds the settings between setter calls; calling a setter again replaces the earlier value
     * for its key, because JSONObject.put overwrites.
     */
    JSONObject payload = new JSONObject();

    public ChromeContentPayload() {
    }

    public ChromeContentPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_ADDITIONAL_POLICY", payloadIdentifier, payloadDisplayName);
    }

    /**
     * Every setter here stores the number as a decimal string, so 2 becomes "2"; a null Integer
     * goes through String.valueOf(Object) and is stored as the text "null" rather than being left
     * out.
     */
    public void setCookiesSettings(Integer value) throws JSONException {
        payload.put("DefaultCookiesSetting", String.valueOf(value));
    }

    public void setJavaScriptSettings(Integer value) throws JSONException {
        payload.put("DefaultJavaScriptSetting", String.valueOf(value));
    }

    public void setGeolocationSettings(Integer value) throws JSONException {
        payload.put("DefaultGeolocationSetting", String.valueOf(value));
    }

    public void setImageSettings(Integer value) throws JSONException {
        payload.put("DefaultImagesSetting", String.valueOf(value));
    }

    public void setDefaultKeyGen(Integer value) throws JSONException {
        payload.put("DefaultKeygenSetting", String.valueOf(value));
    }

    public void setNotificationSettings(Integer value) throws JSONException {
        payload.put("DefaultNotificationsSetting", String.valueOf(value));
    }

    public void setDefaultPluginSettings(Integer value) throws JSONException {
        payload.put("DefaultPluginsSetting", String.valueOf(value));
    }

    public void setDefaultPopUpsSettings(Integer value) throws JSONException {
        payload.put("DefaultPopupsSetting", String.valueOf(value));
    }

    public void setDefaultBluetoothGuard(Integer value) throws JSONException {
        payload.put("DefaultWebBluetoothGuardSetting", String.valueOf(value));
    }

    /**
     * AudioCaptureAllowed and VideoCaptureAllowed are independent keys, and setting one leaves the
     * other absent unless its own setter is also called.
     */
    public void setAudioCapture(Integer value) throws JSONException {
        payload.put("AudioCaptureAllowed", String.valueOf(value));
    }

    public void setVideoCapture(Integer value) throws JSONException {
        payload.put("VideoCaptureAllowed", String.valueOf(value));
    }

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
