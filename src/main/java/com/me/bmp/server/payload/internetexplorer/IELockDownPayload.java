/*
 * Gathers Internet Explorer lockdown settings, such as tab, bar and printing controls, into a
 * JSONObject for the IE_LOCKDOWN_PAYLOAD type. Nearly every setter stores String.valueOf of its
 * Integer under one fixed key, so a null Integer becomes "null" and a later call to the same
 * setter overwrites the earlier value. setAlwaysShowMenus is the exception, because it also
 * derives two further keys from its argument. setPayloadContent() passes the object, as built so
 * far, to the inherited overload.
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IELockDownPayload extends CommonPayload {

    /**
     * Starts empty; each setter adds or replaces its keys here.
     */
    JSONObject payload = new JSONObject();

    public IELockDownPayload() {
    }

    public IELockDownPayload(String PayloadVersion, String PayloadIdentifier , String PayloadDisplayName) throws JSONException {
        super(PayloadVersion,"IE_LOCKDOWN_PAYLOAD",PayloadIdentifier,PayloadDisplayName);
    }

    public void setGeneralTab(Integer value) throws JSONException{
        payload.put("GeneralTab",String.valueOf(value));
    }

    public void setSecurityTab(Integer value) throws JSONException{
        payload.put("SecurityTab",String.valueOf(value));
    }

    public void setContentTab(Integer value) throws JSONException{
        payload.put("ContentTab",String.valueOf(value));
    }

    public void setConnectionsTab(Integer value) throws JSONException{
        payload.put("ConnectionsTab",String.valueOf(value));
    }

    public void setProgramsTab(Integer value) throws JSONException{
        payload.put("ProgramsTab",String.valueOf(value));
    }

    public void setPrivacyTab(Integer value) throws JSONException{
        payload.put("PrivacyTab",String.valueOf(value));
    }

    public void setAdvancedTab(Integer value) throws JSONException{
        payload.put("AdvancedTab",String.valueOf(value));
    }

    public void setNoPrinting (Integer value) throws JSONException{
        payload.put("NoPrinting",String.valueOf(value));
    }

    public void setDisableRIED (Integer value) throws JSONException{
        payload.put("DisableRIED",String.valueOf(value));
    }

    public void setDisabled (Integer value) throws JSONException{
        payload.put("Disabled",String.valueOf(value));
    }

    public void setEnableInPrivateBrowsing (Integer value) throws JSONException{
        payload.put("EnableInPrivateBrowsing",String.valueOf(value));
    }

    public void setCommandBarEnabled (Integer value) throws JSONException{
        payload.put("CommandBarEnabled",String.valueOf(value));
    }

    public void setStatusBarWeb (Integer value) throws JSONException{
        payload.put("StatusBarWeb",String.valueOf(value));
    }

    public void setLocked (Integer value) throws JSONException{
        payload.put("Locked",String.valueOf(value));
    }

    public void setProxy (Integer value) throws JSONException{
        payload.put("Proxy",String.valueOf(value));
    }

    public void setAutoconfig (Integer value) throws JSONException{
        payload.put("Autoconfig",String.valueOf(value));
    }

    public void setConnectionSettings (Integer value) throws JSONException{
        payload.put("Connection Settings",String.valueOf(value));
    }

    public void setAlwaysShowMenus (Integer value) throws JSONException{
        // The raw value is stored first, so AlwaysShowMenus keeps 0 even though the two derived
        // keys below receive 1 for it.
        payload.put("AlwaysShowMenus",String.valueOf(value));
        // Only 0 is rewritten: 0 gives NoNavBar and NoCommandBar "1", 1 gives "1", and -1 stays
        // "-1". A null argument has already been stored as "null" above and then throws
        // NullPointerException here.
        if(value==0) {value=1;}
        payload.put("NoNavBar",String.valueOf(value));
        payload.put("NoCommandBar",String.valueOf(value));
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);
    }
}
