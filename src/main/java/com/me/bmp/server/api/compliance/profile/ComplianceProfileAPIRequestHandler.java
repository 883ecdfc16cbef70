/*
 * Creates compliance profiles on POST and lists them on GET through ComplianceProfileHandler. POST
 * stamps msg_body with the logged-in user's DC user id as creator and last modifier before the
 * profile is created. HttpException passes through, and any other exception becomes a 400 with no
 * message.
 */
package com.me.bmp.server.api.compliance.profile;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.compliance.profile.ComplianceProfileHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ComplianceProfileAPIRequestHandler extends ApiRequestHandler {

    public ComplianceProfileAPIRequestHandler() {
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            // The converted request itself serves as the response object. The client therefore
            // gets back its msg_body, including the added user fields, alongside status and
            // RESPONSE.
            JSONObject responseJSON  = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            responseJSON.put("status", 200);
            // If msg_body is absent, getJSONObject throws a JSONException, which ends as a 400.
            JSONObject msgBody = responseJSON.getJSONObject("msg_body");
            msgBody.put("CREATED_BY", DMUserHandler.getDCUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
            msgBody.put("LAST_MODIFIED_BY", DMUserHandler.getDCUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
            // This fetches the same object that msgBody refers to, so createComplianceProfile sees
            // CREATED_BY and LAST_MODIFIED_BY.
            responseJSON.put("RESPONSE",new ComplianceProfileHandler().createComplianceProfile(responseJSON.getJSONObject("msg_body")));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject requetsJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // Listing receives the whole converted request, not just msg_body.
            responseJSON.put("RESPONSE", new ComplianceProfileHandler().getProfilesList(requetsJSON));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

}
