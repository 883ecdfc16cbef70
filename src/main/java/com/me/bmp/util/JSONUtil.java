package com.me.bmp.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers of the module: renaming and removing keys, and converting between JSON arrays,
 * lists and strings.
 */
public class JSONUtil {

    private static JSONUtil jsonUtil = null;

    public JSONUtil() {
    }

    public static JSONUtil getInstance() {
        if (jsonUtil == null) {
            jsonUtil = new JSONUtil();
        }
        return jsonUtil;
    }

    /**
     * The value under key of every object in the array, in array order. Objects without the key are
     * skipped. For example [{"a":1},{"a":2}] and "a" give [1, 2].
     */
    public static List convertJSONArraysJSONKeyValuesToList(JSONArray array, String key) {
        final List values = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject element = array.getJSONObject(i);
            if (element.has(key)) {
                values.add(element.get(key));
            }
        }
        return values;
    }

    /**
     * The elements joined with commas, e.g. [1,2,3] gives "1,2,3" and [] gives "".
     */
    public static String convertObjectArrayToString(JSONArray array) {
        final StringBuilder joined = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                joined.append(",");
            }
            joined.append(array.get(i));
        }
        return joined.toString();
    }

    /**
     * The value of the first key that equals key ignoring case, or null when there is none. For
     * example {"appName":{...}} and "APPNAME" give the "appName" value.
     */
    public static Object getFirstValueIgnoreCase(JSONObject json, String key) {
        final Iterator keys = json.keys();
        while (keys.hasNext()) {
            final String jsonKey = (String) keys.next();
            if (jsonKey.equalsIgnoreCase(key)) {
                return json.get(jsonKey);
            }
        }
        return null;
    }

    /**
     * The first object of the array whose value under key equals value, or null when none does.
     */
    public static JSONObject getJSONForTheKeyAndValueInJSONArray(JSONArray array, String key, Long value) {
        for (int i = 0; i < array.length(); i++) {
            final JSONObject element = array.getJSONObject(i);
            final Object elementValue = element.opt(key);
            if (elementValue != null && String.valueOf(elementValue).equals(String.valueOf(value))) {
                return element;
            }
        }
        return null;
    }

    /**
     * Replaces every array value that holds exactly one element by that element, e.g.
     * {"a":["x"],"b":["y","z"]} becomes {"a":"x","b":["y","z"]}.
     */
    public static void removeAndUpdateJSONArrayToValueInJSON(JSONObject json) {
        final List<String> keys = new ArrayList<String>(json.keySet());
        for (String key : keys) {
            final JSONArray array = json.optJSONArray(key);
            if (array != null && array.length() == 1) {
                json.put(key, array.get(0));
            }
        }
    }

    /**
     * Removes key from every object of the array. A null array is left alone.
     */
    public static void removeKeyFromJSONArray(JSONArray array, String key) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            final JSONObject element = array.optJSONObject(i);
            if (element != null) {
                element.remove(key);
            }
        }
    }

    /**
     * Moves the value under oldKey to newKey. Nothing changes when oldKey is absent.
     */
    public static void renameKey(JSONObject json, String oldKey, String newKey) {
        if (json.has(oldKey)) {
            json.put(newKey, json.remove(oldKey));
        }
    }

    /**
     * Renames the key in every object of the array. A null array is left alone.
     */
    public static void renameKeyInJSONArray(JSONArray array, String oldKey, String newKey) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            final JSONObject element = array.optJSONObject(i);
            if (element != null) {
                renameKey(element, oldKey, newKey);
            }
        }
    }

    /**
     * The elements as they are, in array order.
     */
    public List convertJSONArrayTOList(JSONArray array) {
        final List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    /**
     * The elements as strings, in array order.
     */
    public String[] convertJSONArrayToStringArray(JSONArray array) {
        final String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            strings[i] = String.valueOf(array.get(i));
        }
        return strings;
    }

    public JSONArray convertListToJSONArray(List list) {
        return new JSONArray(list);
    }

    /**
     * The elements as Long, in array order (none for a null array). An element that is not a number
     * (or numeric text) throws JSONException.
     */
    public List convertLongJSONArrayTOList(JSONArray array) {
        final List<Long> list = new ArrayList<Long>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getLong(i));
        }
        return list;
    }

    /**
     * Copies every key of source into target, replacing values target already has.
     */
    public void putAll(JSONObject target, JSONObject source) {
        final Iterator keys = source.keys();
        while (keys.hasNext()) {
            final String key = (String) keys.next();
            target.put(key, source.get(key));
        }
    }
}
