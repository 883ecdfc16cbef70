/*
 * Collects Internet Explorer add-on settings as strings in a JSONObject; the four-argument
 * constructor tags them with the payload type IE_ADDON_PAYLOAD. Each setter converts its Integer
 * with String.valueOf and puts the result under fixed keys. A repeated call therefore replaces the
 * earlier value, and a null Integer is stored as the text "null". Callers set the options they
 * need, then call setPayloadContent(), which passes the accumulated object to the inherited
 * setPayloadContent(JSONObject).
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IEAddOnPayload extends CommonPayload {

    /**
     * Starts empty; each setter adds or replaces its own keys here.
     */
    JSONObject payload = new JSONObject();

    public IEAddOnPayload() {
    }

    public IEAddOnPayload(String PayloadVersion, String PayloadIdentifier , String PayloadDisplayName) throws JSONException {
        super(PayloadVersion,"IE_ADDON_PAYLOAD",PayloadIdentifier,PayloadDisplayName);
    }

    public void setNoExtensionManagement(Integer value) throws JSONException{
        payload.put("NoExtensionManagement",String.valueOf(value));
    }

    public void setIgnoreFrameApproval(Integer value) throws JSONException{
        payload.put("IgnoreFrameApprovalCheck",String.valueOf(value));
    }

    public void setRestrictActiveXInstall(Integer value) throws JSONException{
        // One value fans out to three keys that differ only in the part after the backslash, so
        // after the call all three hold the same string; the "\\" in the literal is a single
        // backslash in the key.
        payload.put("FEATURE_RESTRICT_ACTIVEXINSTALL\\(Reserved)",String.valueOf(value));
        payload.put("FEATURE_RESTRICT_ACTIVEXINSTALL\\explorer.exe",String.valueOf(value));
        payload.put("FEATURE_RESTRICT_ACTIVEXINSTALL\\iexplore.exe",String.valueOf(value));
    }

    public void setVersionCheckEnabled(Integer value) throws JSONException{
        payload.put("VersionCheckEnabled",String.valueOf(value));
    }

    public void setRunThisTimeEnabled (Integer value) throws JSONException{
        payload.put("RunThisTimeEnabled",String.valueOf(value));
    }

    public void setEnableBrowserExtensions (Integer value) throws JSONException{
        payload.put("Enable Browser Extensions",String.valueOf(value));
    }

    public void setDisableToolbars (Integer value) throws JSONException{
        payload.put("DisableToolbars",String.valueOf(value));
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
