/*
 * Fills the JSON object created by CommonPayload with the five standard payload header keys,
 * giving each instance a new random PayloadUUID. Subclasses such as ConfigurationPayload pass a
 * fixed PayloadType and add their own keys afterwards.
 */
package com.me.bmp.server.payload;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which contains basic elements such as PayloadDisplayName,
 * PayloadUUID, PayloadIdentifier, PayloadType and PayloadVersion required for
 * any payload
 */
public class BasePayload extends CommonPayload {
    /**
     * Leaves the inherited JSON empty, so none of the header keys are written.
     */
    BasePayload() { 
    }

    BasePayload(int payloadVersion, String payloadType,
            String payloadIdentifier, String payloadDisplayName)
            throws JSONException {
        String payloadUUID = UUID.randomUUID().toString();
        
        JSONObject payloadJSON = getPayloadJSON();
        payloadJSON.put("PayloadVersion", payloadVersion);
        payloadJSON.put("PayloadUUID", payloadUUID);
        payloadJSON.put("PayloadType", payloadType);
        payloadJSON.put("PayloadIdentifier", payloadIdentifier);
        payloadJSON.put("PayloadDisplayName", payloadDisplayName);
    }
}
