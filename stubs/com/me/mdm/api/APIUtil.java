package com.me.mdm.api;

import com.me.mdm.api.paging.PagingUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for APIUtil of the host's API framework: the caller of a request (the signed-in user
 * the dispatcher adds to msg_header.filters), paging from the request's limit and offset, and the
 * turn of server JSON (upper-case keys) back into the client's (lower-case keys).
 */
public class APIUtil {

    public APIUtil() {
    }

    public static APIUtil getNewInstance() {
        return new APIUtil();
    }

    /** The user id of the request's caller (msg_header.filters.user_id). */
    public static Long getUserID(final JSONObject request) {
        return request.getJSONObject("msg_header").getJSONObject("filters").getLong("user_id");
    }

    /** The login name of the request's caller (msg_header.filters.user_name). */
    public static String getUserName(final JSONObject request) {
        return request.getJSONObject("msg_header").getJSONObject("filters").getString("user_name");
    }

    /** The paging of the request: msg_header.filters.limit and offset (see PagingUtil). */
    public PagingUtil getPagingParams(final JSONObject request) {
        final JSONObject header = request.getJSONObject("msg_header");
        final JSONObject filters = header.optJSONObject("filters");
        return new PagingUtil(filters == null ? new JSONObject() : filters);
    }

    /** The object with its keys lower-cased at every depth. */
    public JSONObject wrapServerJSONToUserJSON(final JSONObject json) {
        final JSONObject result = new JSONObject();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            result.put(key.toLowerCase(), this.toUser(json.get(key)));
        }
        return result;
    }

    private Object toUser(final Object value) {
        if (value instanceof JSONObject) {
            return this.wrapServerJSONToUserJSON((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            final JSONArray array = new JSONArray();
            for (final Object item : (JSONArray) value) {
                array.put(this.toUser(item));
            }
            return array;
        }
        return value;
    }
}
