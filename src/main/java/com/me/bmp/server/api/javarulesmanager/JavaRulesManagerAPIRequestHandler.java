/*
 * Creates a Java rules profile on POST and lists profiles on GET. Both use the JSON that
 * BSPAPIUtil builds from the request and a JavaRulesManagerFacade held per handler instance. POST
 * converts the request with toJSONFromJRMRequest and the result with toJSONFromJRMResponse. GET
 * passes the request JSON as is and puts the facade's result into RESPONSE unchanged. An
 * HttpException propagates unchanged, and any other exception becomes a 400 with a null message.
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

public class JavaRulesManagerAPIRequestHandler extends ApiRequestHandler {

    JavaRulesManagerFacade jrmFacade = new JavaRulesManagerFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            JSONObject profileResponseJSONObject = (JSONObject) jrmFacade.createProfile(JavaRulesManagerWrapper.toJSONFromJRMRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            responseJSON.put("RESPONSE", JavaRulesManagerWrapper.toJSONFromJRMResponse(profileResponseJSONObject));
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
            // The list result is kept as a plain Object and stored directly, so whatever type
            // getProfilesList returns is what org.json serialises into RESPONSE.
            Object jrmJsonObject = jrmFacade.getProfilesList(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            responseJSON.put("RESPONSE", jrmJsonObject);
            return responseJSON;
        } catch (HttpException httpExp) {
            throw httpExp;
        } catch (Exception excp) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
