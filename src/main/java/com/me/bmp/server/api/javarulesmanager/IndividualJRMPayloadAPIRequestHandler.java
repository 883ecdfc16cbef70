/*
 * Edits, reads and removes a single payload of a Java rules profile. PUT and GET build the request
 * JSON with ProfilesWrapper.toJSONWithCollectionID and convert it with
 * JavaRulesManagerWrapper.toJSONFromJRMRequest. They then call the facade and convert the returned
 * JSONObject back with toJSONFromJRMResponse. DELETE passes the plain request JSON from BSPAPIUtil
 * straight to the facade without conversion. Every method rethrows an HttpException as is and maps
 * any other exception to a 400 with no message.
 */
package com.me.bmp.server.api.javarulesmanager;

import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerFacade;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

import javax.servlet.http.HttpServletResponse;

public class IndividualJRMPayloadAPIRequestHandler extends ApiRequestHandler {

    /**
     * One facade is created per handler instance and shared by all three methods and by every
     * request served through that instance.
     */
    JavaRulesManagerFacade jrmFacade = new JavaRulesManagerFacade();

    @Override
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            // The facade result is cast to JSONObject, so a result of any other type throws
            // ClassCastException and is reported as a 400.
            JSONObject payloadJSONObject = (JSONObject) jrmFacade.modifyPayload(JavaRulesManagerWrapper.toJSONFromJRMRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)));
            responseJSON.put("RESPONSE", JavaRulesManagerWrapper.toJSONFromJRMResponse(payloadJSONObject));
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
            JSONObject payloadJSONObject = (JSONObject) jrmFacade.getPayload(JavaRulesManagerWrapper.toJSONFromJRMRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)));
            responseJSON.put("RESPONSE", JavaRulesManagerWrapper.toJSONFromJRMResponse(payloadJSONObject));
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
            // DELETE answers 204 with no RESPONSE key, and the value deletePayload returns, if
            // any, is not used.
            responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
            JSONObject payloadJSONObject = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            jrmFacade.deletePayload(payloadJSONObject);
            return responseJSON;
        } catch (HttpException httpExp) {
            throw httpExp;
        } catch (Exception excp) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
