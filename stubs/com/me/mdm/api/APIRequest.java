package com.me.mdm.api;

import com.me.mdm.api.error.APIHTTPException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for APIRequest of the host's API framework: one API call as the host's dispatcher
 * (host.ApiServlet) hands it to a handler: the path below the API mount (pathInfo, e.g.
 * "/profiles/5/payloads/7"), the query parameters with the signed-in caller added (user_id,
 * user_name, login_id, customer_id), the request body and the servlet request.
 */
public class APIRequest {

    public javax.servlet.http.HttpServletRequest httpServletRequest;

    public HashMap parameterList;

    public String pathInfo;

    public byte[] requestBody;

    public HashMap getParameterList() {
        return this.parameterList;
    }

    public Object getRequestBody() {
        return this.requestBody;
    }

    /**
     * The host's form of the request:
     * {"msg_header": {"resource_identifier": ids from the path, "filters": the parameters,
     * "request_url": the URL}, "msg_body": the body with its keys upper-cased}. The path is read in
     * (collection, id) pairs: "/profiles/5/payloads/7" gives profile_id and payload_id, a last
     * collection without an id gives nothing, and "/users/zuid/abc" gives zuid (so does udid). A
     * body that is not a JSON object is a COM0004 error; without a body there is no msg_body.
     */
    public JSONObject toJSONObject() {
        final JSONObject header = new JSONObject();
        header.put("resource_identifier", this.resourceIdentifier());
        header.put("filters", new JSONObject(this.parameterList == null ? new HashMap<String, Object>() : (Map<?, ?>) this.parameterList));
        if (this.httpServletRequest != null) {
            header.put("request_url", this.httpServletRequest.getRequestURL().toString());
        }
        final JSONObject request = new JSONObject();
        request.put("msg_header", header);
        if (this.requestBody != null && this.requestBody.length > 0) {
            try {
                request.put("msg_body", upperCase(new JSONObject(new String(this.requestBody, StandardCharsets.UTF_8))));
            } catch (JSONException ex) {
                throw new APIHTTPException("COM0004", new Object[0]);
            }
        }
        return request;
    }

    private JSONObject resourceIdentifier() {
        final JSONObject ids = new JSONObject();
        if (this.pathInfo == null) {
            return ids;
        }
        final String[] segments = this.pathInfo.split("/");
        for (int i = 1; i + 1 < segments.length; i += 2) {
            final String key = segments[i];
            final String value = segments[i + 1];
            if ((value.equalsIgnoreCase("zuid") || value.equalsIgnoreCase("udid")) && i + 2 < segments.length) {
                ids.put(value, segments[i + 2]);
                i++;
            } else if (!key.isEmpty()) {
                ids.put(key.substring(0, key.length() - 1) + "_id", value);
            }
        }
        return ids;
    }

    /**
     * The object with its keys upper-cased at every depth; a string that holds a JSON array
     * (outside APP_CONFIGURATION) becomes that array.
     */
    private static JSONObject upperCase(final JSONObject json) {
        final JSONObject result = new JSONObject();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            final Object value = json.get(key);
            if (value instanceof String && !key.equalsIgnoreCase("APP_CONFIGURATION") && ((String) value).trim().startsWith("[")) {
                try {
                    result.put(key.toUpperCase(), upperCase(new JSONArray((String) value)));
                    continue;
                } catch (JSONException ex) {
                    // not an array: kept as the text it is
                }
            }
            result.put(key.toUpperCase(), upperCase(value));
        }
        return result;
    }

    private static Object upperCase(final Object value) {
        if (value instanceof JSONObject) {
            return upperCase((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            final JSONArray array = new JSONArray();
            for (final Object item : (JSONArray) value) {
                array.put(upperCase(item));
            }
            return array;
        }
        return value;
    }
}
