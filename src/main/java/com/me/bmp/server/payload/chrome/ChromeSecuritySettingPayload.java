/*
 * Builds the Chrome security policy as one JSONObject. Each setter writes a fixed key, in most
 * cases a flag given as an Integer and stored as its decimal string, and setPayloadContent passes
 * the result to the inherited setPayloadContent(JSONObject). The setters can run in any order,
 * with one exception: setAllowAutoFillChrome and the two narrower autofill setters share the
 * autofill keys, so for each of those keys the setter called last decides the value.
 */
package com.me.bmp.server.payload.chrome;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeSecuritySettingPayload extends com.me.bmp.server.payload.CommonPayload {

    /**
     * Accumulates the keys between setter calls; a later put on the same key replaces the earlier
     * value.
     */
    JSONObject payload = new JSONObject();

    public ChromeSecuritySettingPayload() {
    }

    public ChromeSecuritySettingPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_SECURITY_POLICY", payloadIdentifier, payloadDisplayName);
    }

    /**
     * As in every setter below, String.valueOf(Integer) goes through the Object overload, so 1
     * becomes "1" and a null value is stored as the text "null".
     */
    public void setAllowOutdatedPlugins(Integer value) throws JSONException {
        payload.put("AllowOutdatedPlugins", String.valueOf(value));
    }

    public void setAlwaysAuthorizePlugins(Integer value) throws JSONException {
        payload.put("AlwaysAuthorizePlugins", String.valueOf(value));
    }

    /**
     * Writes the same value to the general, address and credit-card autofill keys. For example,
     * setAllowAutoFillChrome(1) followed by setAllowAutoFillAddressChrome(0) leaves
     * AutoFillEnabled "1", AutofillAddressEnabled "0" and AutofillCreditCardEnabled "1"; the
     * reverse order leaves all three at "1".
     */
    public void setAllowAutoFillChrome(Integer value) throws JSONException {
        payload.put("AutoFillEnabled", String.valueOf(value));
        payload.put("AutofillAddressEnabled", String.valueOf(value));
        payload.put("AutofillCreditCardEnabled", String.valueOf(value));
    }

    /**
     * Touches only the address key, so it refines an earlier setAllowAutoFillChrome call but is
     * overwritten by a later one.
     */
    public void setAllowAutoFillAddressChrome(Integer value) throws JSONException {
        payload.put("AutofillAddressEnabled", String.valueOf(value));
    }
    
     /**
      * Follows the same rule as the address setter, applied to the credit-card key alone.
      */
     public void setAllowAutoFillCreditCardChrome(Integer value) throws JSONException {
        payload.put("AutofillCreditCardEnabled", String.valueOf(value));
    }

    public void setDeveloperToolsDisabled(Integer value) throws JSONException {
        payload.put("DeveloperToolsDisabled", String.valueOf(value));
    }

    public void setDisableScreenshots(Integer value) throws JSONException {
        payload.put("DisableScreenshots", String.valueOf(value));
    }

    public void setDisableSafeBrowsingProceedAnyway(Integer value) throws JSONException {
        payload.put("DisableSafeBrowsingProceedAnyway", String.valueOf(value));
    }

    /**
     * Stored as a decimal string like the on/off flags; the value is passed through without any
     * range check.
     */
    public void setIncognitoModeAvailability(Integer value) throws JSONException {
        payload.put("IncognitoModeAvailability", String.valueOf(value));
    }

    public void setSafeBrowsingEnabled(Integer value) throws JSONException {
        payload.put("SafeBrowsingEnabled", String.valueOf(value));
    }

    public void setPrintingEnabled(Integer value) throws JSONException {
        payload.put("PrintingEnabled", String.valueOf(value));
    }

    public void setSyncDisabled(Integer value) throws JSONException {
        payload.put("SyncDisabled", String.valueOf(value));
    }

    public void setSSLErrorOverrideAllowed(Integer value) throws JSONException {
        payload.put("SSLErrorOverrideAllowed", String.valueOf(value));
    }
    
    public void setEnableMediaRouter(Integer value) throws JSONException {
        payload.put("EnableMediaRouter", String.valueOf(value));
    }
    
    public void setShowCastIconInToolbar(Integer value) throws JSONException {
        payload.put("ShowCastIconInToolbar", String.valueOf(value));
    }
    
    public void setAllowFileSelectionDialogs(Integer value) throws JSONException {
        payload.put("AllowFileSelectionDialogs", String.valueOf(value));
    }
    
    public void setBlockThirdPartyCookies(Integer value) throws JSONException {
        payload.put("BlockThirdPartyCookies", String.valueOf(value));
    }
    
     public void setDisable3DAPIs(Integer value) throws JSONException {
        payload.put("Disable3DAPIs", String.valueOf(value));
    }
     
     public void setForceGoogleSafeSearch(Integer value) throws JSONException {
        payload.put("ForceGoogleSafeSearch", String.valueOf(value));
    }
     
     public void setForceYouTubeRestrict(Integer value) throws JSONException {
        payload.put("ForceYouTubeRestrict", String.valueOf(value));
    }
     
     public void setHardwareAccelerationModeEnabled(Integer value) throws JSONException {
        payload.put("HardwareAccelerationModeEnabled", String.valueOf(value));
    }
     
     public void setSavingBrowserHistoryDisabled(Integer value) throws JSONException {
        payload.put("SavingBrowserHistoryDisabled", String.valueOf(value));
    }
  
      public void setTaskManagerEndProcessEnabled(Integer value) throws JSONException {
        payload.put("TaskManagerEndProcessEnabled", String.valueOf(value));
    }
   
      public void setCloudPrintSubmitEnabled(Integer value) throws JSONException {
        payload.put("CloudPrintSubmitEnabled", String.valueOf(value));
    }
     
    public void setCloudPrintProxyEnabled(Integer value) throws JSONException {
        payload.put("CloudPrintProxyEnabled", String.valueOf(value));
    }
    
     /**
      * The key written is "GoogleUpdate".
      */
     public void setGoogleUpdates(Integer value) throws JSONException {
        payload.put("GoogleUpdate", String.valueOf(value));
    }
     

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
