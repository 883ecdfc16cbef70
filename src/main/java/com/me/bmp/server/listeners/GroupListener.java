package com.me.bmp.server.listeners;

import org.json.JSONException;
import org.json.JSONObject;

public interface GroupListener {
    void groupChanged(JSONObject arg0) throws JSONException;
}
