/*
 * Builds the IE_AUTOCOMPLETE_PAYLOAD settings object by translating each Integer choice into the
 * strings stored under its keys; setPayloadContent() then passes the object to the inherited
 * overload.
 */
package com.me.bmp.server.payload.internetexplorer;

import com.me.bmp.server.payload.CommonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class IEAutoCompletePayload extends CommonPayload {

    JSONObject payload = new JSONObject();

    public IEAutoCompletePayload() {
    }

    public IEAutoCompletePayload(String payloadVersion, String payloadIdentifier , String payloadDisplayName) throws JSONException {
        super(payloadVersion, "IE_AUTOCOMPLETE_PAYLOAD", payloadIdentifier, payloadDisplayName);
    }

    /**
     * Maps 1 to "no" and 0 to "yes", and any other number, such as -1, stores "--". A null
     * argument throws NullPointerException when it is unboxed for the comparison.
     */
    public void setRestrictWebSuggest (Integer value) throws JSONException{
        String temp="--";
        if(value==1) {temp="no";}
        else if(value==0) {temp="yes";}
        payload.put("RestrictWebAddressSuggest",temp);
    }

    public void setRestrictFormSuggest (Integer value) throws JSONException{
        String value1="--";
        // The second key defaults to "1" and becomes "-1" only for -1: 0 gives "yes" and "1",
        // while -1 gives "--" and "-1".
        String value2="1";
        if(value==1) {value1="no";}
        else if(value==0) {value1="yes";}
        if(value==-1) {value2="-1";}
        payload.put("RestrictFormSuggest",value1);
        payload.put("FormSuggest",value2);
    }

    public void setRestrictFormSuggestPW (Integer value) throws JSONException{
        String value1="--";
        String value2="1";
        if(value==1) {value1="no";}
        else if(value==0) {value1="yes";}
        payload.put("RestrictFormSuggestPW",value1);
        if(value==-1) {value2="-1";}
        payload.put("FormSuggest Passwords",value2);
        // Mirrors the string already written to RestrictFormSuggestPW, so the two keys always
        // match.
        payload.put("FormSuggest PW",value1);
    }

    @Override
    public void setPayloadContent() throws JSONException {
        setPayloadContent(payload);

    }
}
