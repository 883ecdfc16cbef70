package com.me.bmp.server.settings;

import org.json.JSONObject;

public class ServerSettingsHandler {
    public ServerSettingsHandler() {
    }

    public Object getServerSettings() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object updateServerSettings(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
