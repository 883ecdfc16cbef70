/*
 * Collects browser threat-prevention settings into one JSON object whose values are all strings.
 * Each setter turns an Integer option into one or more entries, sometimes remapping the number
 * first, and setPayloadContent passes the collected object to the inherited CommonPayload
 * overload. The setters write only to the payload field, which reaches the superclass only through
 * setPayloadContent. Each put replaces an existing key, so calling a setter twice keeps the last
 * value. setRunInvalidSignatures and setRunInvalidActiveX write the same key, so whichever runs
 * later wins.
 */
package com.me.bmp.server.payload.threatprevention;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreatPreventionPayload extends CommonPayload {
        /**
         * Accumulates every entry written by the setters; each instance starts with an empty
         * object, including through the no-argument constructor.
         */
        JSONObject payload = new JSONObject();
        
        public ThreatPreventionPayload(){
            
        }
        
        public ThreatPreventionPayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
            // The payload type string is fixed here, so callers supply only version, identifier
            // and display name.
            super(payloadVersion, "THREAT_PREVENTION_PAYLOAD", payloadIdentifier, payloadDisplayName);
        }        
        public void setDefaultPluginSettings(Integer value) throws JSONException {        
            // Comparing unboxes value, so a null argument throws NullPointerException here; 0
            // becomes "2" and every other number passes through, e.g. 1 stays "1".
            if(value == 0){
                value = 2;
            }
            payload.put("DefaultPluginsSetting", String.valueOf(value));
        }        
        public void setSafeBrowsingEnabled(Integer value) throws JSONException {
            // String.valueOf on a null Integer yields the text "null" rather than throwing, unlike
            // the setters that compare the value first.
            payload.put("SafeBrowsingEnabled", String.valueOf(value));
        }
        public void setDisableSafeBrowsingProceedAnyway(Integer value) throws JSONException {
            payload.put("DisableSafeBrowsingProceedAnyway", String.valueOf(value));
        }
        public void setDownloadRestriction(Integer value) throws JSONException {
            // Only 1 is remapped: 1 is written as "3", while 0, 2 or -1 are stored unchanged.
            if(value == 1){
                value = 3;
            }
            payload.put("DownloadRestrictions", String.valueOf(value));
        }
        public void setAllowFlash(Integer value) throws JSONException {
            payload.put("AllowFlash", String.valueOf(value));
        }
        public void setAllowFlashinFF(Integer value) throws JSONException {
            // The same value goes to both keys, so after this call they always hold equal text.
            payload.put("FFFlashPlugin", String.valueOf(value));
            payload.put("FFFlashLock", String.valueOf(value));
        }        
        public void setDisableFlashInIE(Integer value) throws JSONException {
            // 1 and 0 are swapped; any other value is passed through
            if(value == 1){                
                value = 0;
            }else if(value == 0){
                value = 1;
            }
            payload.put("DisableFlashInIE", String.valueOf(value));
        }
        public void setAllowSmartScreen(Integer value) throws JSONException {
            payload.put("AllowSmartScreen", String.valueOf(value));        }
        public void setPreventSmartScreenPromptOverride(Integer value) throws JSONException {
            payload.put("PreventSmartScreenPromptOverride", String.valueOf(value));
        }        
        public void setPreventSmartScreenPromptOverrideForFiles(Integer value) throws JSONException {
            payload.put("PreventSmartScreenPromptOverrideForFiles", String.valueOf(value));
        }
        public void setRunInvalidSignatures(Integer value) throws JSONException {
            payload.put("RunInvalidSignatures", String.valueOf(value)); 
        }
        public void setEnableBrowserExtension(Integer value) throws JSONException {
            // Any value other than 1 or 0, e.g. -1 or 2, leaves the text "-1"; 1 gives "yes" and 0
            // gives "no". A null argument throws on unboxing.
            String payloadValue = "-1";
            if(value == 1){
                payloadValue = "yes";
            }else if(value == 0){
                payloadValue = "no";
            }
            payload.put("Enable Browser Extensions", String.valueOf(payloadValue));
        }
        public void setWarnOnBadCertRecieving(Integer value) throws JSONException {
            payload.put("WarnOnBadCertRecving", String.valueOf(value));        
        }
        public void setCertificateRevocation(Integer value) throws JSONException {
            payload.put("CertificateRevocation", String.valueOf(value));
           
        }
        public void setFeaturedZoneElevation(Integer value) throws JSONException {
            // Each escaped backslash pair in these literals is one backslash in the key, e.g.
            // FEATURE_ZONE_ELEVATION\iexplore.exe; all three keys get the same value.
            payload.put("FEATURE_ZONE_ELEVATION\\(Reserved)", String.valueOf(value));
            payload.put("FEATURE_ZONE_ELEVATION\\iexplore.exe", String.valueOf(value));
            payload.put("FEATURE_ZONE_ELEVATION\\explorer.exe", String.valueOf(value));
        }
        public void setZoneSettings(Integer value) throws JSONException {            
            // 1 enables only zones 1 and 2; -1 is applied to all zones; otherwise 3
            int zone12_value = 3;
            int zone34_value = 3;
            // With value 0 both groups keep 3; with 1 zones 1 and 2 get "0" and zones 3 and 4 stay
            // "3"; with -1 all eight keys get "-1".
            if(value == 1){
               zone12_value = 0;                
            }
            if(value == -1){
                zone12_value = -1;
                zone34_value = -1;
            }
            // Each key joins a zone number and a setting number, e.g. Zones\1\1201, so one option
            // sets both 1201 and 1405 in every zone.
            payload.put("Zones\\1\\1201", String.valueOf(zone12_value));
            payload.put("Zones\\1\\1405", String.valueOf(zone12_value));
            payload.put("Zones\\2\\1201", String.valueOf(zone12_value));
            payload.put("Zones\\2\\1405", String.valueOf(zone12_value));
            payload.put("Zones\\3\\1201", String.valueOf(zone34_value));
            payload.put("Zones\\3\\1405", String.valueOf(zone34_value));
            payload.put("Zones\\4\\1201", String.valueOf(zone34_value));
            payload.put("Zones\\4\\1405", String.valueOf(zone34_value));            
        }
        /**
         * Same mapping as setZoneSettings, applied to setting 1400 in each of the four zones: 1
         * gives 0, 0, 3, 3 for zones 1 to 4, -1 gives -1 everywhere, anything else gives 3
         * everywhere.
         */
        public void setZoneScripting(Integer value) throws JSONException {
            int zone12_value = 3;
            int zone34_value = 3;
            if(value == 1){
               zone12_value = 0;                
            }
            if(value == -1){
                zone12_value = -1;
                zone34_value = -1;
            }
            payload.put("Zones\\1\\1400", String.valueOf(zone12_value));
            payload.put("Zones\\2\\1400", String.valueOf(zone12_value));            
            payload.put("Zones\\3\\1400", String.valueOf(zone34_value));
            payload.put("Zones\\4\\1400", String.valueOf(zone34_value));
        }
        /**
         * Same three-way mapping as setZoneScripting, written to setting 2301 for zones 1 to 4.
         */
        public void setZoneSmartScreenFilter(Integer value) throws JSONException{
            
            int zone12_value = 3;
            int zone34_value = 3;
            if(value == 1){
               zone12_value = 0;                
            }
            if(value == -1){
                zone12_value = -1;
                zone34_value = -1;
            }
            
            payload.put("Zones\\1\\2301", String.valueOf(zone12_value));
            payload.put("Zones\\2\\2301", String.valueOf(zone12_value));            
            payload.put("Zones\\3\\2301", String.valueOf(zone34_value));
            payload.put("Zones\\4\\2301", String.valueOf(zone34_value));
        }
        public void setFFSafeBrowsing(Integer value) throws JSONException {
            payload.put("FFSafeBrowsing", String.valueOf(value));
        }
        public void setZoneFileDownload(Integer value) throws JSONException {
            // Unlike the other zone setters, one value goes to all four zones: 1 becomes "3" in
            // every zone and any other number, e.g. 0, is stored as is.
            if(value == 1){
              value = 3;
            }
            payload.put("Zones\\1\\1803", String.valueOf(value));
            payload.put("Zones\\2\\1803", String.valueOf(value));            
            payload.put("Zones\\3\\1803", String.valueOf(value));
            payload.put("Zones\\4\\1803", String.valueOf(value));
        }
        public void setPreventOverride(Integer value) throws JSONException {
            payload.put("PreventOverride", String.valueOf(value));
        }
        public void setEnabledV9(Integer value) throws JSONException {
            payload.put("EnabledV9", String.valueOf(value));                
        }
        public void setEnabledV8(Integer value) throws JSONException {
            payload.put("EnabledV8", String.valueOf(value));                
        }
        public void setRunInvalidActiveX(Integer value) throws JSONException{
            // Overwrites any RunInvalidSignatures value set earlier by setRunInvalidSignatures,
            // using the raw unmapped number.
            payload.put("RunInvalidSignatures", String.valueOf(value));
            // Setting 1004 per zone uses the same 0/3/-1 mapping as the other zone setters,
            // independent of the raw value written just above.
            int zone12_value = 3;
            int zone34_value = 3;
            if(value == 1){
               zone12_value = 0;                
            }
            if(value == -1){
                zone12_value = -1;
                zone34_value = -1;
            }
            payload.put("Zones\\1\\1004", String.valueOf(zone12_value));
            payload.put("Zones\\2\\1004", String.valueOf(zone12_value));            
            payload.put("Zones\\3\\1004", String.valueOf(zone34_value));
            payload.put("Zones\\4\\1004", String.valueOf(zone34_value));
        }        
        public void setPreventIgnoreCertErrors(Integer value) throws JSONException {
            payload.put("PreventIgnoreCertErrors", String.valueOf(value));
        }        
        public void setPreventIgnoreCertErrorsInFireFox(Integer value) throws JSONException {
            payload.put("FFInvalidCertificate", String.valueOf(value));
        }        
        public void setSSLErrorOverrideAllowed(Integer value) throws JSONException {
            // 1 and 0 are swapped; any other value is passed through
            if(value == 1){
                value = 0;
            }else if(value == 0){
                value = 1;
            }
            payload.put("SSLErrorOverrideAllowed", String.valueOf(value));
        }
        public void setSafeBrowsingWhitelist(String value) throws JSONException {
            // The only setter taking a String; the text is stored without conversion.
            payload.put("SafeBrowsingWhitelistDomains", value);
        }
        public void setSafeBrowsingTrustedSources(Integer value) throws JSONException {
            payload.put("SafeBrowsingForTrustedSourcesEnabled", String.valueOf(value));
        }
        public void setAbusiveExperienceIntervention(Integer value) throws JSONException {
            payload.put("AbusiveExperienceInterventionEnforce", String.valueOf(value));
        }
        public void setAdsSettings(Integer value) throws JSONException {
            payload.put("AdsSettingForIntrusiveAdsSites", String.valueOf(value));
        }
        public void setThirdPartyBlocking(Integer value) throws JSONException {
            payload.put("ThirdPartyBlockingEnabled", String.valueOf(value));
        }
        public void setPayloadContent() throws JSONException {
            // Passes the object holding every entry written so far to the inherited
            // setPayloadContent(JSONObject) overload.
            setPayloadContent(payload);
        }
}
