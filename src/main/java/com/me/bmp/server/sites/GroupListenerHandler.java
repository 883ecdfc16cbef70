package com.me.bmp.server.sites;

import org.json.JSONObject;

public class GroupListenerHandler {
    public static GroupListenerHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addGroupModifiedListener(com.me.bmp.server.sites.SiteGroupListener arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void invokeGroupUpdate(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
