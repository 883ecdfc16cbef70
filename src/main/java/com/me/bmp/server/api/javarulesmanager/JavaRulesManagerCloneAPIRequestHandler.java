/*
 * Clones a Java rules profile on POST. The JSON that BSPAPIUtil builds from the request is
 * converted with toJSONFromJRMRequest and passed to the facade's cloneProfile. The JSONObject it
 * returns goes under RESPONSE with status 200, without a response conversion.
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

public class JavaRulesManagerCloneAPIRequestHandler extends ApiRequestHandler {

    JavaRulesManagerFacade jrmFacade = new JavaRulesManagerFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            JSONObject jrmJsonObject = jrmFacade.cloneProfile(JavaRulesManagerWrapper.toJSONFromJRMRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            responseJSON.put("RESPONSE", jrmJsonObject);
            return responseJSON;
        } catch (HttpException httpExp) {
            throw httpExp;
        } catch (Exception excp) {
            // Unlike the other rules handlers, this one reports exceptions other than
            // HttpException as a 500 rather than a 400.
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
        }
    }
}
