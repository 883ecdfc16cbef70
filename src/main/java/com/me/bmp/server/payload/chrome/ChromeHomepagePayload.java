/*
 * Gathers Chrome homepage, startup and import-from-other-browser settings into one JSONObject, one
 * fixed key per setter, and then passes it to the inherited setPayloadContent(JSONObject). Integer
 * flags are stored as decimal strings, the homepage text as given, and startup URLs as a list.
 */
package com.me.bmp.server.payload.chrome;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeHomepagePayload extends com.me.bmp.server.payload.CommonPayload {

    JSONObject payload = new JSONObject();

    public ChromeHomepagePayload() {
    }

    public ChromeHomepagePayload(String payloadVersion, String payloadIdentifier, String payloadDisplayName) throws JSONException {
        super(payloadVersion, "CHROME_HOMEPAGE_POLICY", payloadIdentifier, payloadDisplayName);
    }

    /**
     * Integer setters in this class store String.valueOf(value), so 1 becomes "1" and null becomes
     * the text "null".
     */
    public void setHomepageIsNewTabPage(Integer value) throws JSONException {
        payload.put("HomepageIsNewTabPage", String.valueOf(value));
    }
    /**
     * The string is stored unchanged; JSONObject.put with a null value removes the key instead of
     * storing null.
     */
    public void setHomepageLocation(String value) throws JSONException {
        payload.put("HomepageLocation", value);
    }
    
    public void setRestoreOnStartup(Integer value) throws JSONException {
        payload.put("RestoreOnStartup", String.valueOf(value));
    }
    
    /**
     * Wraps the single string in a new one-element list, so a second call replaces the list rather
     * than adding to it; calling with "a" and then "b" leaves only "b".
     */
    public void setRestoreOnStartupURLs(String value) throws JSONException {
        List startUpUrlArray = new ArrayList();
        startUpUrlArray.add(value);
        payload.put("RestoreOnStartupURLs", (startUpUrlArray));
    }
    
    public void setImportAutofillFormData(Integer value) throws JSONException {
        payload.put("ImportAutofillFormData", String.valueOf(value));
    }
    
    public void setImportBookmarks(Integer value) throws JSONException {
        payload.put("ImportBookmarks", String.valueOf(value));
    }
    
     public void setImportHistory(Integer value) throws JSONException {
        payload.put("ImportHistory", String.valueOf(value));
    }
     
     public void setImportHomepage(Integer value) throws JSONException {
        payload.put("ImportHomepage", String.valueOf(value));
    }
     
     public void setImportSavedPasswords(Integer value) throws JSONException {
        payload.put("ImportSavedPasswords", String.valueOf(value));
    }
     
     public void setImportSearchEngine(Integer value) throws JSONException {
        payload.put("ImportSearchEngine", String.valueOf(value));
    }

    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }

}
