/*
 * Assembles Internet Explorer security settings for the IE_SECURITY_PAYLOAD type in a JSONObject,
 * with one setter per option. Most setters store String.valueOf of the Integer under a single key.
 * Several instead fan one value out to three keys, so those keys stay equal. setCheckExeSignatures
 * turns 1 and 0 into words rather than digits. Each put replaces any earlier value under that key,
 * and setPayloadContent() passes the object built so far to the inherited
 * setPayloadContent(JSONObject).
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IESecurityPayload extends CommonPayload {

    /**
     * Starts empty; each setter adds or replaces its keys here.
     */
    JSONObject payload = new JSONObject();

    public IESecurityPayload() {
    }

    public IESecurityPayload(String PayloadVersion, String PayloadIdentifier , String PayloadDisplayName) throws JSONException {
        super(PayloadVersion,"IE_SECURITY_PAYLOAD",PayloadIdentifier,PayloadDisplayName);
    }

    public void setPreventOverride (Integer value) throws JSONException{
        payload.put("PreventOverride",String.valueOf(value));
    }

    public void setEnabled(Integer value) throws JSONException{
        // Writes the same string under three keys, so one call sets the PhishingFilter\Enabled
        // entry and both EnabledV8 and EnabledV9 together.
        payload.put("PhishingFilter\\Enabled",String.valueOf(value));
        payload.put("EnabledV8",String.valueOf(value));
        payload.put("EnabledV9",String.valueOf(value));
    }

    public void setEnableAutoUpgrade(Integer value) throws JSONException{
        payload.put("EnableAutoUpgrade",String.valueOf(value));
    }

    public void setConsistentMimeHandling(Integer value) throws JSONException{
        // The three keys share the FEATURE_MIME_HANDLING prefix and differ only after the
        // backslash; the "\\" in the source is a single backslash in the key.
        payload.put("FEATURE_MIME_HANDLING\\(Reserved)",String.valueOf(value));
        payload.put("FEATURE_MIME_HANDLING\\explorer.exe",String.valueOf(value));
        payload.put("FEATURE_MIME_HANDLING\\iexplore.exe",String.valueOf(value));
    }

    public void setProtectionFromZoneElevation(Integer value) throws JSONException{
        // Same three-key pattern as the MIME handling setter, here under FEATURE_ZONE_ELEVATION.
        payload.put("FEATURE_ZONE_ELEVATION\\(Reserved)",String.valueOf(value));
        payload.put("FEATURE_ZONE_ELEVATION\\explorer.exe",String.valueOf(value));
        payload.put("FEATURE_ZONE_ELEVATION\\iexplore.exe",String.valueOf(value));
    }

    public void setRestrictFileForDownload(Integer value) throws JSONException{
        // Same pattern again under FEATURE_RESTRICT_FILEDOWNLOAD; all three keys receive the
        // identical string.
        payload.put("FEATURE_RESTRICT_FILEDOWNLOAD\\(Reserved)",String.valueOf(value));
        payload.put("FEATURE_RESTRICT_FILEDOWNLOAD\\explorer.exe",String.valueOf(value));
        payload.put("FEATURE_RESTRICT_FILEDOWNLOAD\\iexplore.exe",String.valueOf(value));
    }

    public void setPreventIgnoreCertErrors (Integer value) throws JSONException{
        payload.put("PreventIgnoreCertErrors",String.valueOf(value));
    }

    public void setWarnOnBadCertRecving(Integer value) throws JSONException{
        payload.put("WarnOnBadCertRecving",String.valueOf(value));
    }

    public void setCertificateRevocation(Integer value) throws JSONException{
        payload.put("CertificateRevocation",String.valueOf(value));
    }

    public void setSecureProtocols(Integer value) throws JSONException{
        payload.put("SecureProtocols",String.valueOf(value));
    }

    public void setAutoSearch(Integer value) throws JSONException{
        payload.put("AutoSearch",String.valueOf(value));
    }

    public void setDisableSecuritySettingsCheck(Integer value) throws JSONException{
        payload.put("DisableSecuritySettingsCheck",String.valueOf(value));
    }

    public void setEnabledScopes(Integer value) throws JSONException{
        payload.put("RunThisTimeEnabled",String.valueOf(value));
    }

    public void setUpdateCheckPage (Integer value) throws JSONException{
        payload.put("Update_Check_Page",String.valueOf(value));
    }

    public void setUpdateCheckInterval (Integer value) throws JSONException{
        payload.put("Update_Check_Interval",String.valueOf(value));
    }

    public void setNoUpdateCheck (Integer value) throws JSONException{
        payload.put("NoUpdateCheck",String.valueOf(value));
    }

    public void setRunInvalidSignatures (Integer value) throws JSONException{
        payload.put("RunInvalidSignatures",String.valueOf(value));
    }

    public void setCheckExeSignatures (Integer value) throws JSONException{
        // Unlike most setters, this one stores 1 as "yes" and 0 as "no", while any other number
        // keeps its digits, so -1 becomes "-1". A null argument throws NullPointerException on
        // unboxing before anything is stored.
        if(value==1) {payload.put("CheckExeSignatures","yes");}
        else if(value==0) {payload.put("CheckExeSignatures","no");}
        else {payload.put("CheckExeSignatures",String.valueOf(value));}
    }

    public void setDisableCachingOfSSLPages (Integer value) throws JSONException{
        payload.put("DisableCachingOfSSLPages",String.valueOf(value));
    }

    public void setPersistent (Integer value) throws JSONException{
        payload.put("Persistent",String.valueOf(value));
    }

    public void setEnableHttp1_1 (Integer value) throws JSONException{
        payload.put("EnableHttp1_1",String.valueOf(value));
    }

    public void setProxyHttp1_1 (Integer value) throws JSONException{
        // The stored key spells the version with a dot, "ProxyHttp1.1", whereas EnableHttp1_1
        // above keeps the underscore.
        payload.put("ProxyHttp1.1",String.valueOf(value));
    }

    public void setProxySettingsPerUser (Integer value) throws JSONException{
        payload.put("ProxySettingsPerUser",String.valueOf(value));
    }



    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
