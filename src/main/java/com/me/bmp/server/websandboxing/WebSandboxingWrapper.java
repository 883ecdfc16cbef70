/*
 * Maps web sandboxing API field names to the generic profile names on the way in, and back on the
 * way out. toJSONFromRouterRequest changes the request in place: the header ID key becomes
 * profile_id, and the body gets a fixed PROFILE_TYPE plus profile-named fields.
 * toJSONFromRouterResponse renames profile keys in a response object to lower-case sandbox names.
 */
package com.me.bmp.server.websandboxing;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.util.JSONUtil;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSandboxingWrapper {

    public static JSONObject toJSONFromRouterRequest(JSONObject json) throws HttpException, DataAccessException, JSONException {
        JSONObject requestJSON = json;
        JSONObject headerJSON = requestJSON.getJSONObject("msg_header");
        JSONObject idJSON = headerJSON.getJSONObject("resource_identifier");
            // The key is renamed only when present, so a request that already uses profile_id
            // passes through unchanged.
            if (idJSON.has("web_sandboxin_id")) {
                JSONUtil.renameKey(idJSON, "web_sandboxin_id", "profile_id");
            }
            headerJSON.put("resource_identifier", idJSON);
            requestJSON.put("msg_header", headerJSON);
        // Without msg_body, only the header is converted. With one, PROFILE_TYPE is set even when
        // no other field is renamed.
        if (requestJSON.has("msg_body")) {
            JSONObject msgbody = requestJSON.getJSONObject("msg_body");
            msgbody.put("PROFILE_TYPE", 64050);

            if (msgbody.has("WEB_SANDBOX_NAME")) {
                JSONUtil.renameKey(msgbody, "WEB_SANDBOX_NAME", "PROFILE_NAME");
            }
            if (msgbody.has("WEB_SANDBOX_PROFILE_DESCRIPTION")) {
                JSONUtil.renameKey(msgbody, "WEB_SANDBOX_PROFILE_DESCRIPTION", "PROFILE_DESCRIPTION");
            }
            if (msgbody.has("SANDBOX_PAYLOADS")) {
                JSONUtil.renameKey(msgbody, "SANDBOX_PAYLOADS", "PAYLOADS");
                // PAYLOAD_TYPE is added to PAYLOADS only when it has no WEB_SANDBOXING key.
                if(!msgbody.getJSONObject("PAYLOADS").has("WEB_SANDBOXING")){
                    msgbody.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE", 64210);
                }
            }

        }
        return requestJSON;
    }

    /**
     * Response keys come back lower case; for example, PROFILE_ID becomes web_sandboxin_id. Absent
     * keys are left alone.
     */
    public static JSONObject toJSONFromRouterResponse(JSONObject json) throws JSONException {
        if (json.has("PROFILE_NAME")) {
            JSONUtil.renameKey(json, "PROFILE_NAME", "web_sandbox_name");
        }
        if (json.has("PROFILE_ID")) {
            JSONUtil.renameKey(json, "PROFILE_ID", "web_sandboxin_id");
        }
        if (json.has("PROFILE_DESCRIPTION")) {
            JSONUtil.renameKey(json, "PROFILE_DESCRIPTION", "web_sandbox_profile_description");
        }
        if (json.has("payloads")) {
            JSONUtil.renameKey(json, "payloads", "sandbox_payloads");
        }
        return json;
    }
}
