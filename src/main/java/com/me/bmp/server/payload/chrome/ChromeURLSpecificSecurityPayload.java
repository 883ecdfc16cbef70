/*
 * Holds two per-URL Chrome security entries, certificate auto-selection and certificate
 * transparency exemptions. Each is written from a Long as its decimal string into one JSONObject
 * for the inherited setPayloadContent(JSONObject).
 */
package com.me.bmp.server.payload.chrome;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeURLSpecificSecurityPayload extends com.me.bmp.server.payload.CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromeURLSpecificSecurityPayload() {
    }

    public ChromeURLSpecificSecurityPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_SECURITY_URL_POLICY", payloadIdentifier, payloadDisplayName);
    }

    public void setSelectCertificate(Long value) throws JSONException {
        payload.put("AutoSelectCertificateForUrls", String.valueOf(value));
    }

    /**
     * The key written is CertificateTransparencyEnforcementDisabledForUrls, and 3L becomes "3".
     */
    public void setCertificateTransportEnforcement(Long value) throws JSONException {
        payload.put("CertificateTransparencyEnforcementDisabledForUrls", String.valueOf(value));
    }

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
