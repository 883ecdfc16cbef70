package com.adventnet.sym.server.mdm.util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for JSONUtil of the host's framework: conversions between org.json objects, maps,
 * lists and properties, and the JSON body of a request.
 */
public class JSONUtil {

    private static final JSONUtil INSTANCE = new JSONUtil();

    /**
     * The properties as a json-simple object, each value as it is.
     */
    public static org.json.simple.JSONObject convertPropertiesToJSONObject(Properties properties) {
        final org.json.simple.JSONObject json = new org.json.simple.JSONObject();
        json.putAll(properties);
        return json;
    }

    public static com.adventnet.sym.server.mdm.util.JSONUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A map as a JSON object (as org.json builds it: nested maps, collections and arrays become
     * JSON objects and arrays); null gives an empty object.
     */
    public static JSONObject mapToJSON(Object map) {
        if (map != null && !(map instanceof Map)) {
            throw new IllegalArgumentException("Not a map: " + map.getClass().getName());
        }
        return new JSONObject((Map) map);
    }

    /**
     * Moves the value of oldKey to newKey; nothing happens when oldKey is absent.
     */
    public static void renameKey(JSONObject json, String oldKey, String newKey) {
        if (json.has(oldKey)) {
            final Object value = json.remove(oldKey);
            json.put(newKey, value);
        }
    }

    /**
     * A JSON object holding the one key and value, e.g. {"status": 204}.
     */
    public static Object toJSON(String key, int value) {
        final JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }

    /**
     * The object's keys and values (values as they are in the object) in a map.
     */
    public HashMap<String, Object> ConvertJSONObjectToHash(JSONObject json) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }

    /**
     * The array's elements, as they are, in a list.
     */
    public List convertJSONArrayTOList(JSONArray array) {
        final List list = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    /**
     * The list's elements in a JSON array.
     */
    public JSONArray convertListToJSONArray(List list) {
        return new JSONArray(list);
    }

    /**
     * The array's elements as Long values (numbers or numeric text); another element throws
     * JSONException.
     */
    public List convertLongJSONArrayTOList(JSONArray array) {
        final List<Long> list = new ArrayList<Long>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getLong(i));
        }
        return list;
    }

    /**
     * The request body parsed as a JSON object.
     */
    public JSONObject getJSONObject(javax.servlet.http.HttpServletRequest request) {
        try {
            final String encoding = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8";
            final StringBuilder body = new StringBuilder();
            try (Reader reader = new java.io.InputStreamReader(request.getInputStream(), encoding)) {
                final char[] buffer = new char[8192];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    body.append(buffer, 0, read);
                }
            }
            return new JSONObject(body.toString());
        } catch (IOException ex) {
            throw new JSONException("Request body not read: " + ex.getMessage(), ex);
        }
    }

    /**
     * Copies every key and value of source into target, replacing target's values of the same
     * keys.
     */
    public void putAll(JSONObject target, JSONObject source) {
        final Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            target.put(key, source.get(key));
        }
    }
}
