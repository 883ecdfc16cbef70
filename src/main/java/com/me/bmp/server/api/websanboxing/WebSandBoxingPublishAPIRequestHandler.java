/*
 * Publishes a web sandboxing profile. POST builds the router request with BSPAPIUtil.toJSONObject,
 * reshapes it with WebSandboxingWrapper.toJSONFromRouterRequest and passes the result to
 * WebSandBoxingFacade.publishProfile.
 */
package com.me.bmp.server.api.websanboxing;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.websandboxing.WebSandBoxingFacade;
import com.me.bmp.server.websandboxing.WebSandboxingWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class WebSandBoxingPublishAPIRequestHandler extends ApiRequestHandler 
{
    
    WebSandBoxingFacade webSandBoxingFacade = new WebSandBoxingFacade();

    public WebSandBoxingPublishAPIRequestHandler() 
    {
        super();
    }

    @Override
    public JSONObject doPost(APIRequest apiRequest) throws HttpException 
    {
        try 
        {
            webSandBoxingFacade.publishProfile(WebSandboxingWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            JSONObject responseJSON = new JSONObject();
            // Success is reported only as status 204, with no response content.
            responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
            return responseJSON;
        } 
        catch (HttpException ex) 
        {
            throw ex;
        } 
        catch (Exception ex)
        {
            // Any non-HTTP failure becomes a 500 with no message. A body parse error never gets
            // here, because toJSONObject logs it and returns a partial request instead.
            throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
        }
    }
}
