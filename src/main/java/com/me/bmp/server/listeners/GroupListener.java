package com.me.bmp.server.listeners;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Told when the web domains of a web domain group change. groupDetails carries "group_id".
 */
public interface GroupListener {

    public void groupChanged(JSONObject groupDetails) throws JSONException;

}
