package com.adventnet.sym.server.mdm.util;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for JSONUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class JSONUtil {
    public static org.json.simple.JSONObject convertPropertiesToJSONObject(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.adventnet.sym.server.mdm.util.JSONUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static JSONObject mapToJSON(Object arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void renameKey(JSONObject arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object toJSON(String arg0, int arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public HashMap<String,Object> ConvertJSONObjectToHash(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List convertJSONArrayTOList(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONArray convertListToJSONArray(List arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List convertLongJSONArrayTOList(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getJSONObject(javax.servlet.http.HttpServletRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void putAll(JSONObject arg0, JSONObject arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
