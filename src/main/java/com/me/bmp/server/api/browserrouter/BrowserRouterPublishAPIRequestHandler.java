/*
 * Publishes a browser router profile on POST by passing the raw request JSON to
 * BrowserRouterFacade.publishProfile. It replies with status 204.
 */
package com.me.bmp.server.api.browserrouter;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browserrouter.BrowserRouterFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class BrowserRouterPublishAPIRequestHandler extends ApiRequestHandler {

    BrowserRouterFacade browserRouter = new BrowserRouterFacade();

    @Override
    public JSONObject doPost(APIRequest apiRequest) throws HttpException {
        try {
            // Publishing happens before the reply is built, so a failure leaves no reply object
            // behind.
            browserRouter.publishProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest));

            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 204);

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Other failures become 500, and the exception's message is passed into the
            // HttpException instead of null.
            throw new HttpException(500, ex.getMessage());
        }
    }
}
