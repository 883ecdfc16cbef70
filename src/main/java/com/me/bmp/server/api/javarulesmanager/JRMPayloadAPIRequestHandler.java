/*
 * Adds a payload to a Java rules profile on POST and reads a profile on GET. POST builds the
 * request JSON with ProfilesWrapper.toJSONWithCollectionID, while GET builds it with BSPAPIUtil.
 * Both pass that JSON through JavaRulesManagerWrapper.toJSONFromJRMRequest to the facade and
 * convert the returned JSONObject into RESPONSE with toJSONFromJRMResponse, using status 200. An
 * HttpException is rethrown as is, and any other exception becomes a 400 with no message.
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

public class JRMPayloadAPIRequestHandler extends ApiRequestHandler {

    /**
     * A single facade per handler instance, used by both methods.
     */
    JavaRulesManagerFacade jrmFacade = new JavaRulesManagerFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            JSONObject payloadJSONObject = (JSONObject) jrmFacade.addPayload(JavaRulesManagerWrapper.toJSONFromJRMRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)));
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
            // GET calls getProfile and casts its result to JSONObject; a result of any other type
            // throws ClassCastException, which is reported as a 400.
            JSONObject jrmJsonObject = (JSONObject) jrmFacade.getProfile(JavaRulesManagerWrapper.toJSONFromJRMRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            responseJSON.put("RESPONSE", JavaRulesManagerWrapper.toJSONFromJRMResponse(jrmJsonObject));
            return responseJSON;
        } catch (HttpException httpExp) {
            throw httpExp;
        } catch (Exception excp) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
