package com.me.bmp.util;

import java.util.Collection;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
    public JSONUtil() {
    }

    public static Collection convertJSONArraysJSONKeyValuesToList(JSONArray arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object convertObjectArrayToString(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getFirstValueIgnoreCase(JSONObject arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.me.bmp.util.JSONUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static JSONObject getJSONForTheKeyAndValueInJSONArray(JSONArray arg0, String arg1, Long arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void removeAndUpdateJSONArrayToValueInJSON(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void removeKeyFromJSONArray(JSONArray arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void renameKey(JSONObject arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void renameKeyInJSONArray(JSONArray arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List convertJSONArrayTOList(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String[] convertJSONArrayToStringArray(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONArray convertListToJSONArray(List arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List convertLongJSONArrayTOList(JSONArray arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void putAll(JSONObject arg0, JSONObject arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
