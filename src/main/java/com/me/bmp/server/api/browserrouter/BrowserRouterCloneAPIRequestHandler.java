/*
 * Clones a browser router profile on POST. It passes the raw request JSON to
 * BrowserRouterFacade.cloneProfile and returns that result under "RESPONSE" with status 200.
 */
package com.me.bmp.server.api.browserrouter;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browserrouter.BrowserRouterFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class BrowserRouterCloneAPIRequestHandler extends ApiRequestHandler {

    BrowserRouterFacade browserRouter = new BrowserRouterFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);
            // No BrowserRouterWrapper conversion is applied, so the facade sees and returns JSON
            // in its own shape.
            responseJSON.put("RESPONSE", browserRouter.cloneProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Unlike the sibling browser router handlers, other failures here map to 500 rather
            // than 400.
            throw new HttpException(500, null);
        }
    }
}
