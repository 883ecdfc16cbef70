/*
 * Carries one inventory section to a BMPInventory implementation. It is built from the JSON that
 * BMPInvDataHandler assembles, holding resource id, raw section data, user name and response type.
 */
package com.me.bmp.server.inv.datapopulator;

import org.json.JSONException;
import org.json.JSONObject;

public class BMPInvdetails {
    public Long resourceId;
    public Object strData;
    public String userName;
    public int browserType;
    public int responseType;
    
    /**
     * Throws if RESOURCE_ID is missing. The other fields fall back to null, SYSTEM and 0, and
     * browserType is never set here.
     */
    public BMPInvdetails(JSONObject jsonObject) throws JSONException {
    	this.resourceId = jsonObject.getLong("RESOURCE_ID");
    	this.strData = jsonObject.opt("response_data");
    	this.userName = jsonObject.optString("UserName", "SYSTEM");
    	this.responseType = jsonObject.optInt("response_type");
    }
}
