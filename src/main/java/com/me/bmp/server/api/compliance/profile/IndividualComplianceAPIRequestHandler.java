/*
 * Serves one compliance profile, addressed by the complianc_id value in
 * msg_header.resource_identifier. GET fetches the profile, PUT updates it and its rule ids, and
 * DELETE moves it to trash, each through new ComplianceProfileHandler instances. HttpException
 * passes through, and other exceptions become a 400. Only PUT keeps the exception's message.
 */
package com.me.bmp.server.api.compliance.profile;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualComplianceAPIRequestHandler extends ApiRequestHandler {

    public IndividualComplianceAPIRequestHandler() {
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject requestJSON  = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // optLong returns 0 when complianc_id is missing or not numeric. The lookup then runs
            // with profile_id 0 rather than failing here.
            Long profileId = requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("complianc_id");
            JSONObject request = new JSONObject();
            // getProfile receives only this small request holding profile_id, not the client's
            // JSON.
            request.put("profile_id", profileId);
            responseJSON.put("RESPONSE",new ComplianceProfileHandler().getProfile(request));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject requestJSON  = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // As in GET, a missing id becomes 0 through optLong.
            Long complianceID = requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("complianc_id");
            // modifyProfile receives the whole request, so the id is copied into
            // resource_identifier under profile_id before that call.
            requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").put("profile_id", complianceID);
            new ComplianceProfileHandler().modifyProfile(requestJSON);
            JSONObject msgbody = requestJSON.getJSONObject("msg_body");
            JSONObject request = new JSONObject();
            // RULE_IDS in msg_body must be a JSON array. If it is missing, getJSONArray throws
            // after modifyProfile has already run, and the call ends as a 400 with the message.
            request.put("rule_ids", msgbody.getJSONArray("RULE_IDS"));
            request.put("profile_id",complianceID);
            // modifyComplianceProfile gets only rule_ids and profile_id, built from msg_body and
            // the path id.
            new ComplianceProfileHandler().modifyComplianceProfile(request);
            // The same request object is reused for the read-back, so RESPONSE reflects the
            // profile after both updates.
            responseJSON.put("RESPONSE",new ComplianceProfileHandler().getProfile(request));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, ex.getMessage());
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException
    {
        try {
            JSONObject requestJSON  = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            JSONObject responseJSON = new JSONObject();
            // The response is returned only if moveProfileToTrash finishes without throwing.
            responseJSON.put("status", 204);
            // As for PUT, the id in the path is passed on as profile_id.
            requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").put("profile_id", requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("complianc_id"));
            new ComplianceProfileHandler().moveProfileToTrash(requestJSON);
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Non-HTTP failures, such as a missing msg_header or resource_identifier, become a 400
            // with no message.
            throw new HttpException(400, null);
        }
    }

}
