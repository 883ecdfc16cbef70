package com.me.devicemanagement.onpremise.server.authentication;

import org.json.JSONObject;

/**
 * Stand-in for APIKeyUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class APIKeyUtil {
    public static APIKeyUtil getNewInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject createAPIKey(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getUserDetails(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean invalidateAPIKey(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject regenerateAPIKey(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
