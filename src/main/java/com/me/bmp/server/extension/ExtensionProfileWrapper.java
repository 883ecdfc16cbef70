/*
 * Converts between extension-shaped API JSON and the profile-shaped JSON used by the profile
 * layer, by renaming keys. The request conversion works on the msg_header resource identifier and
 * on msg_body, and it adds fixed type values. The response conversion renames profile keys back to
 * extension keys and drops fields from each payload entry. Both methods change the JSONObject they
 * are given in place and return that same instance.
 */
package com.me.bmp.server.extension;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.util.JSONUtil;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionProfileWrapper
{
    public static JSONObject toJSONFromInstallExtensionRequest(final JSONObject json) throws HttpException, DataAccessException, JSONException {
        final JSONObject requestJSON = json;
        // getJSONObject throws JSONException when msg_header or its resource_identifier is absent,
        // so both are required, while msg_body is optional.
        final JSONObject headerJSON = requestJSON.getJSONObject("msg_header");
        final JSONObject idJSON = headerJSON.getJSONObject("resource_identifier");
        if (idJSON.has("extension_id")) {
            JSONUtil.renameKey(idJSON, "extension_id", "profile_id");
        }
        if (idJSON.has("extension_id")) {
            JSONUtil.renameKey(idJSON, "extension_id", "payload_id");
        }
        headerJSON.put("resource_identifier", idJSON);
        requestJSON.put("msg_header", headerJSON);
        if (requestJSON.has("msg_body")) {
            final JSONObject msgbody = requestJSON.getJSONObject("msg_body");
            // PROFILE_TYPE is always set whenever a body exists, overwriting any value the caller
            // sent.
            msgbody.put("PROFILE_TYPE", 64020);
            if (msgbody.has("EXTENSION_NAME")) {
                JSONUtil.renameKey(msgbody, "EXTENSION_NAME", "PROFILE_NAME");
            }
            if (msgbody.has("EXTENSION_DESCRIPTION")) {
                JSONUtil.renameKey(msgbody, "EXTENSION_DESCRIPTION", "PROFILE_DESCRIPTION");
            }
            if (msgbody.has("EXTENSION_PAYLOADS")) {
                JSONUtil.renameKey(msgbody, "EXTENSION_PAYLOADS", "PAYLOADS");
                // getJSONObject throws if the renamed PAYLOADS is not a JSON object. PAYLOAD_TYPE
                // is added only when that object has no EXTENSIONS key.
                if (!msgbody.getJSONObject("PAYLOADS").has("EXTENSIONS")) {
                    msgbody.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64120);
                }
            }
        }
        return requestJSON;
    }
    
    /**
     * Each key is handled only if present, so a partial profile JSON passes through with just its
     * existing keys mapped.
     */
    public static JSONObject toJSONFromInstallExtensionResponse(final JSONObject json) throws JSONException {
        if (json.has("PROFILE_DESCRIPTION")) {
            JSONUtil.renameKey(json, "PROFILE_DESCRIPTION", "extension_description");
        }
        if (json.has("PROFILE_NAME")) {
            JSONUtil.renameKey(json, "PROFILE_NAME", "extension_name");
        }
        if (json.has("PROFILE_ID")) {
            JSONUtil.renameKey(json, "PROFILE_ID", "extension_id");
        }
        if (json.has("PROFILE_TYPE")) {
            json.remove("PROFILE_TYPE");
        }
        // The per-entry edits apply to the array only after it has been moved to
        // extension_payloads, which is why they look it up under the new name.
        if (json.has("payloads")) {
            JSONUtil.renameKey(json, "payloads", "extension_payloads");
            JSONUtil.renameKeyInJSONArray(json.optJSONArray("extension_payloads"), "config_data_item", "extension_payload_id");
            JSONUtil.removeKeyFromJSONArray(json.optJSONArray("extension_payloads"), "payload_id");
            JSONUtil.removeKeyFromJSONArray(json.optJSONArray("extension_payloads"), "config_name");
        }
        return json;
    }
}
