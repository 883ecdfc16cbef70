/*
 * Collects SmartScreen and phishing-filter settings into one JSON object. Each setter writes its
 * Integer as a string under a fixed key, and setManageSmartScreen fans one value out to three
 * keys. setPayloadContent passes the object to the inherited CommonPayload overload, and a later
 * put to an existing key replaces the earlier value, so the last setter call for a key wins.
 */
package com.me.bmp.server.payload.webisolation.smartscreen;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class DefenderSmartScreenPayload extends CommonPayload {

        JSONObject payload = new JSONObject();

        public DefenderSmartScreenPayload() {

        }

        public DefenderSmartScreenPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
                // The payload type string is fixed; only version, identifier and display name come
                // from the caller.
                super(payloadVersion, "DEFENDER_SMART_SCREEN_PAYLOAD", payloadIdentifier, payloadDisplayName);
        }

        public void setNetworkPhisingFilter(Integer value) throws JSONException {
                payload.put("NetworkPhishingFilter", String.valueOf(value));
        }

        public void setDownloadedExecutableRestriction(Integer value) throws JSONException {
                payload.put("DownloadedExecutableRestriction", String.valueOf(value));
        }

        public void setAllowSmartScreen(Integer value) throws JSONException {
                payload.put("AllowSmartScreen", String.valueOf(value));
        }

        public void setPreventSmartScreenPromptOverride(Integer value) throws JSONException {
                payload.put("PreventSmartScreenPromptOverride", String.valueOf(value));
        }

        public void setPreventSmartScreenPromptOverrideForFiles(Integer value) throws JSONException {
                payload.put("PreventSmartScreenPromptOverrideForFiles", String.valueOf(value));
        }

        public void setPreventOverride(Integer value) throws JSONException {
                payload.put("PreventOverride", String.valueOf(value));
        }

        public void setManageSmartScreen(Integer value) throws JSONException {
                // One value drives all three keys, so they always match after this call; the last
                // key's literal holds four escaped backslashes, which put two backslash characters
                // in the key.
                payload.put("EnabledV8", String.valueOf(value));
                payload.put("EnabledV9", String.valueOf(value));
                payload.put("PhishingFilter\\\\Enabled", String.valueOf(value));
        }

        public void setPayloadContent() throws JSONException {
                setPayloadContent(payload);
        }
}
