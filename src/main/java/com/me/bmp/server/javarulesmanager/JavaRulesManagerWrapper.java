/*
 * Converts between Java Rules Manager key names and generic profile key names.
 * toJSONFromJRMRequest rewrites the header ids and body fields and stamps the body with profile
 * type 64012. toJSONFromJRMResponse renames generic top-level response keys to their jrm_ forms.
 * Both change the object they are given and return that same object.
 */
package com.me.bmp.server.javarulesmanager;

import com.adventnet.persistence.DataAccessException;
import com.me.bmp.util.JSONUtil;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaRulesManagerWrapper {

    /**
     * Absent keys are left alone, so a request carrying only some fields converts without error.
     * msg_header and its resource_identifier must exist, or getJSONObject throws.
     */
    public static JSONObject toJSONFromJRMRequest(final JSONObject json) throws HttpException, DataAccessException,JSONException {
        JSONObject requestJSON = json;
        JSONObject headerJSON = requestJSON.getJSONObject("msg_header");
        JSONObject idJSON = headerJSON.getJSONObject("resource_identifier");

        if (idJSON.has("jr_id")) {
            JSONUtil.renameKey(idJSON, "jr_id", "profile_id");
        }
        if (idJSON.has("jrm_payload_id")) {
            JSONUtil.renameKey(idJSON, "jrm_payload_id", "payload_id");
        }

        // These puts store the same objects back and change nothing, since idJSON and headerJSON
        // were edited in place.
        headerJSON.put("resource_identifier", idJSON);
        requestJSON.put("msg_header", headerJSON);

        if (requestJSON.has("msg_body")) {
            JSONObject msgbody = requestJSON.getJSONObject("msg_body");
            // 64012: Java Rules Manager profile type
            msgbody.put("PROFILE_TYPE", 64012);

            if (msgbody.has("JRM_PROFILE_NAME")) {
                JSONUtil.renameKey(msgbody, "JRM_PROFILE_NAME", "PROFILE_NAME");
            }
            if (msgbody.has("JRM_PROFILE_DESCRIPTION")) {
                JSONUtil.renameKey(msgbody, "JRM_PROFILE_DESCRIPTION", "PROFILE_DESCRIPTION");
            }
            if (msgbody.has("JRM_PAYLOADS")) {
                JSONUtil.renameKey(msgbody, "JRM_PAYLOADS", "PAYLOADS");
                 // PAYLOAD_TYPE is added only when PAYLOADS has no JAVA_RULES_MANAGER key, and
                 // PAYLOADS must be a JSON object here.
                 if(!msgbody.getJSONObject("PAYLOADS").has("JAVA_RULES_MANAGER")){
                     // 64101: Java Rules Manager payload type
                     msgbody.getJSONObject("PAYLOADS").put("PAYLOAD_TYPE",64101);
                 }
            }
            


        }
        return requestJSON;

    }

    /**
     * Only top-level keys are renamed; nested objects keep their generic names.
     */
    public static JSONObject toJSONFromJRMResponse(final JSONObject json) throws JSONException {
        JSONObject responseJSON = json;

        if (responseJSON.has("PROFILE_DESCRIPTION")) {
            JSONUtil.renameKey(responseJSON, "PROFILE_DESCRIPTION", "jrm_profile_description");
        }

        if (responseJSON.has("PROFILE_NAME")) {
            JSONUtil.renameKey(responseJSON, "PROFILE_NAME", "jrm_profile_name");
        }
        if (responseJSON.has("PROFILE_ID")) {
            JSONUtil.renameKey(responseJSON, "PROFILE_ID", "jrm_profile_id");
        }
        
        if (responseJSON.has("payloads")) {
            JSONUtil.renameKey(responseJSON, "payloads", "jrm_payloads");
        }
        return responseJSON;
    }
}
