package com.me.mdm.api;

import com.me.mdm.api.paging.PagingUtil;
import org.json.JSONObject;

/**
 * Stand-in for APIUtil of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class APIUtil {
    public APIUtil() {
    }

    public static APIUtil getNewInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getUserID(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getUserName(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public PagingUtil getPagingParams(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject wrapServerJSONToUserJSON(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
