/*
 * Turns an incoming APIRequest into a router request JSON. Path segments become id entries, query
 * parameters become filters, and the body is copied with its keys uppercased. toJSONObject parses
 * the path and calls wrapUserJSONToServerJSON, whose object and array overloads call each other,
 * so nesting of any depth is rewritten. getInstance hands out one shared instance, and the public
 * constructor also allows new ones.
 */
package com.me.bmp.server.api.util;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.mdm.api.APIRequest;

import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSPAPIUtil {

    private static BSPAPIUtil bspapiUtil = null;

    public BSPAPIUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BSPAPIUtil getInstance() {
        if (bspapiUtil == null) {
            bspapiUtil = new BSPAPIUtil();
        }
        return bspapiUtil;
    }

    /**
     * Builds the router request. msg_header holds ids taken from path pairs, the query filters and
     * the request URL, and msg_body holds the uppercased body. Any failure ends the build, is logged,
     * and returns what was filled so far, possibly an empty object.
     */
    public JSONObject toJSONObject(APIRequest apiRequest) {
        JSONObject requestJSON = new JSONObject();
        try {
            JSONObject idJSON = new JSONObject();
            JSONObject headerJSON = new JSONObject();
            // Example: "/devices/12/apps/5" splits into "", "devices", "12", "apps", "5". The
            // leading empty segment is skipped, which gives device_id=12 and app_id=5.
            String[] paths = getPaths(apiRequest.pathInfo);
            Iterator<String> pathIterator = paths != null ? Arrays.asList(paths).iterator() : null;
            if (paths != null) {
                // skip the leading path segment
                if (pathIterator.hasNext()) {
                    pathIterator.next();
                }
                // Segments are read in key/value pairs, and a trailing key with no value adds
                // nothing.
                while (pathIterator.hasNext()) {
                    String key = pathIterator.next();
                    if (pathIterator.hasNext()) {
                        String value = pathIterator.next();
                        // When the value segment is zuid or udid, the next segment is stored under
                        // that word and the key is dropped, so "/users/zuid/99" gives zuid=99
                        // rather than user_id=zuid.
                        if (value.equalsIgnoreCase("zuid") || value.equalsIgnoreCase("udid")) {
                            if (pathIterator.hasNext()) {
                                String v = pathIterator.next();
                                idJSON.put(value, v);
                            }
                            continue;
                        }
                        if (!key.isEmpty()) {
                            // Cuts off the key's last character, so "devices" becomes device_id.
                            // An empty key from a doubled slash is skipped, since substring(0, -1)
                            // would throw.
                            idJSON.put(key.substring(0, key.length() - 1) + "_id", value);
                        }
                    }
                }
            }
            headerJSON.put("resource_identifier", idJSON);
            headerJSON.put("filters", JSONUtil.mapToJSON(apiRequest.parameterList));
            headerJSON.put("request_url", apiRequest.httpServletRequest.getRequestURL());
            requestJSON.put("msg_header", headerJSON);
            // A request without a body (GET, most DELETEs) gets no msg_body, and no warning is logged.
            if (apiRequest.requestBody != null && apiRequest.requestBody.length > 0) {
                requestJSON.put("msg_body", wrapUserJSONToServerJSON(new JSONObject(new String(apiRequest.requestBody, "UTF-8"))));
            }
        } catch (Exception ex) {
            Logger.getLogger(BSPAPIUtil.class.getName()).log(Level.WARNING, "Failed to build router request", ex);
        }
        return requestJSON;
    }
    
    private String[] getPaths(String pathInfo) {
        String[] paths = null;
        if (pathInfo != null) {
            paths = pathInfo.split("/");
        }
        return paths;
    }
    
    /**
     * Builds a new object with every key uppercased. Nested objects and arrays are rewritten
     * recursively, and other values are copied as they are.
     */
    public JSONObject wrapUserJSONToServerJSON(JSONObject json) throws JSONException, Exception {
        JSONObject newJSON = new JSONObject();
        Iterator<String> keyIterator = json.keys();
        while (keyIterator.hasNext()) {
            // Keys that differ only in case, such as "a" and "A", end up under one uppercased key,
            // and the one iterated last wins.
            String key = keyIterator.next();
            if (json.get(key) instanceof JSONObject) {
                JSONObject valueJSON = wrapUserJSONToServerJSON(json.getJSONObject(key));
                newJSON.put(key.toUpperCase(), valueJSON);
            } else if (json.get(key) instanceof JSONArray) {
                newJSON.put(key.toUpperCase(), wrapUserJSONToServerJSON(json.getJSONArray(key)));
            } else if (json.get(key) instanceof String && !key.equalsIgnoreCase("APP_CONFIGURATION")) {
                try {
                    JSONArray array = new JSONArray(json.getString(key));
                    newJSON.put(key.toUpperCase(), wrapUserJSONToServerJSON(array));
                } catch (Exception ex) {
                    newJSON.put(key.toUpperCase(), json.get(key));
                }
            } else {
                newJSON.put(key.toUpperCase(), json.get(key));
            }
        }
        return newJSON;
    }

    /**
     * Rewrites each element in order. Objects get uppercased keys, nested arrays recurse and
     * everything else is copied, and strings inside arrays are never parsed as JSON.
     */
    private JSONArray wrapUserJSONToServerJSON(JSONArray valueJSONArray) throws JSONException, Exception {
        JSONArray newvalueJSONArray = new JSONArray();
        for (int i = 0; i < valueJSONArray.length(); i++) {
            if (valueJSONArray.get(i) instanceof JSONObject) {
                newvalueJSONArray.put(wrapUserJSONToServerJSON(valueJSONArray.getJSONObject(i)));
            } else if (valueJSONArray.get(i) instanceof JSONArray) {
                newvalueJSONArray.put(wrapUserJSONToServerJSON(valueJSONArray.getJSONArray(i)));
            } else {
                newvalueJSONArray.put(valueJSONArray.get(i));
            }
        }
        return newvalueJSONArray;
    }
}
