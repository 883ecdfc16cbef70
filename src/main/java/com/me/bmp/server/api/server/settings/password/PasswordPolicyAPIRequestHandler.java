/*
 * Saves and reads the password policy through static DMOnPremiseUserUtil methods. POST passes only
 * the msg_body object of the converted request, and GET passes nothing. A success returns status
 * 200 with the result under RESPONSE. An HttpException is rethrown unchanged, and any other
 * exception becomes a 400 with no message.
 */
package com.me.bmp.server.api.server.settings.password;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class PasswordPolicyAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resResponseJSON = new JSONObject();
            resResponseJSON.put("status", 200);
            // If msg_body is missing or is not an object, getJSONObject throws, so the request
            // fails with 400 and addOrUpdatePasswordPolicy is not called.
            resResponseJSON.put("RESPONSE", DMOnPremiseUserUtil.addOrUpdatePasswordPolicy(BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_body")));
            return resResponseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resResponseJSON = new JSONObject();
            resResponseJSON.put("status", 200);
            resResponseJSON.put("RESPONSE", DMOnPremiseUserUtil.getPasswordPolicyDetails());
            return resResponseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
