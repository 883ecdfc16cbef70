package com.me.devicemanagement.onpremise.server.authentication;

import java.util.List;
import org.json.JSONArray;

/**
 * Stand-in for APIKeyScopeUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class APIKeyScopeUtil {
    public static APIKeyScopeUtil getNewInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List convertLongJSONArrayTOList(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getRolesForScopes(List arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
