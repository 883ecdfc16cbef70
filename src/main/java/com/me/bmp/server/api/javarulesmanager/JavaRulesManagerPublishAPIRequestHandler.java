/*
 * Publishes a Java rules profile on POST by handing the JSON that BSPAPIUtil builds from the
 * request straight to the facade, with no request conversion. It replies 204 with only a status.
 */
package com.me.bmp.server.api.javarulesmanager;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.javarulesmanager.JavaRulesManagerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

import javax.servlet.http.HttpServletResponse;

public class JavaRulesManagerPublishAPIRequestHandler extends ApiRequestHandler {

    JavaRulesManagerFacade browserRouter = new JavaRulesManagerFacade();

    @Override
    public JSONObject doPost(APIRequest apiRequest) throws HttpException {
        try {
            // The facade is called before the response is built, so a failed publish never
            // produces the 204; an HttpException passes through, and anything else becomes a 500.
            browserRouter.publishProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
            return responseJSON;
        } catch (HttpException httpExp) {
            throw httpExp;
        } catch (Exception excp) {
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
        }
    }
}
