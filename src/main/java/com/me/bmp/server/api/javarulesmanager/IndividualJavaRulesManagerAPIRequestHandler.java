/*
 * Updates, reads and trashes one Java rules profile. Each method converts the JSON that BSPAPIUtil
 * builds from the request into the facade's form with JavaRulesManagerWrapper.toJSONFromJRMRequest
 * before calling JavaRulesManagerFacade. Only GET converts the result back with
 * toJSONFromJRMResponse and returns it; PUT and DELETE reply 204 with just a status. An
 * HttpException is rethrown unchanged, and any other exception becomes a 400 with a null message.
 */
package com.me.bmp.server.api.javarulesmanager;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerFacade;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

import javax.servlet.http.HttpServletResponse;

public class IndividualJavaRulesManagerAPIRequestHandler extends ApiRequestHandler {

    /**
     * Created once per handler instance and reused by all three methods.
     */
    JavaRulesManagerFacade jrmFacade = new JavaRulesManagerFacade();

    @Override
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            // The status is set before the facade call, but a failing modifyProfile throws before
            // the response is returned, so the 204 is sent only on success.
            responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
            JSONObject jrmJsonObject = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            jrmFacade.modifyProfile(JavaRulesManagerWrapper.toJSONFromJRMRequest(jrmJsonObject));
            return responseJSON;
        } catch (HttpException httpExp) {
            throw httpExp;
        } catch (Exception excp) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            JSONObject jrmJsonObject = (JSONObject) jrmFacade.getProfile(JavaRulesManagerWrapper.toJSONFromJRMRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            responseJSON.put("RESPONSE", JavaRulesManagerWrapper.toJSONFromJRMResponse(jrmJsonObject));
            return responseJSON;
        } catch (HttpException httpExp) {
            throw httpExp;
        } catch (Exception excp) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

    @Override
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
            // DELETE calls moveProfileToTrash and discards its return value, so the reply carries
            // only the 204 status.
            jrmFacade.moveProfileToTrash(JavaRulesManagerWrapper.toJSONFromJRMRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException httpExp) {
            throw httpExp;
        } catch (Exception excp) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
