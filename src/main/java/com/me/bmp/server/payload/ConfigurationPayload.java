/*
 * Top-level configuration profile whose PayloadType is fixed to "Configuration" and whose inner
 * payloads are stored as a JSON array under PayloadContent.
 */
package com.me.bmp.server.payload;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Configuration Payload Mandatory Elements: PayloadVersion, PayloadContent,
 * PayloadUUID, PayloadIdentifier, PayLoadDescription and PayloadDisplayName
 */
public class ConfigurationPayload extends BasePayload {

    public ConfigurationPayload(int payloadVersion, 
            String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "Configuration", payloadIdentifier, payloadDisplayName);
    }

    public void setPayloadDescription(String description) throws JSONException {
        getPayloadJSON().put("PayloadDescription", description);
    }

    /**
     * Overloads CommonPayload's JSONObject version, which keys content by PayloadType; this one
     * always puts the array under "PayloadContent".
     */
    public void setPayloadContent(JSONArray content) throws JSONException {
        getPayloadJSON().put("PayloadContent", content);
    }
}
