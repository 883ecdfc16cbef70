/*
 * Collects settings for a private network range, enterprise domains and several numeric options
 * into one JSON object, storing the Integer options as strings. setPayloadContent hands that
 * object to the inherited CommonPayload overload, and a repeated put replaces the earlier value
 * for that key.
 */
package com.me.bmp.server.payload.webisolation.applicationgaurd;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class DefenderAppGaurdPayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public DefenderAppGaurdPayload() {

    }

    public DefenderAppGaurdPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        // Fixes the payload type string; callers give only version, identifier and display name.
        super(payloadVersion, "DEFENDER_APPLICATION_GAURD_PAYLOAD", payloadIdentifier, payloadDisplayName);
    }

    public void setIPRange(String ipRange) throws JSONException {
        payload.put("PrivateNetworkRange", ipRange);
    }

    public void setEnterpriseDomains(Object enterpriseDomain) throws JSONException {
        // Stored as the given object rather than converted to a string, so the entry keeps
        // whatever type the caller passes, such as a string or a JSON array.
        payload.put("EnterpriseDomains", enterpriseDomain);
    }

    public void setAllowDataPersistenceBetweenSessions(Integer type) throws JSONException {
        payload.put("AllowDataPersistenceBetweenSessions", String.valueOf(type));
    }

    public void setPreventEmbeddedNonEnterpriseContentInEnterpriseDomain(Integer type) throws JSONException {
        payload.put("PreventEmbeddedNonEnterpriseContentInEnterpriseDomain", String.valueOf(type));
    }

    
    public void setPayloadContent() throws JSONException {

        setPayloadContent(payload);

    }

    public void setAppGuard(Integer value) throws JSONException {

        payload.put("AppHVSI_AllowAppHVSIConfig", String.valueOf(value));

    }
}
