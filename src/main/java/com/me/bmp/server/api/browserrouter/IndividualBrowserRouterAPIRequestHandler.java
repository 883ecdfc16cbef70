/*
 * Works on one browser router profile. PUT modifies it, GET reads it and DELETE moves it to trash,
 * all through a shared BrowserRouterFacade. Every method converts the request JSON with
 * BrowserRouterWrapper.toJSONFromRouterRequest before calling the facade. Only GET converts the
 * result back with toJSONFromRouterResponse and returns it.
 */
package com.me.bmp.server.api.browserrouter;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browserrouter.BrowserRouterFacade;
import com.me.bmp.server.browserrouter.BrowserRouterWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualBrowserRouterAPIRequestHandler extends ApiRequestHandler {

    BrowserRouterFacade browserRouter = new BrowserRouterFacade();

    /**
     * Sets status 204 before calling modifyProfile; if that call throws, the prepared reply is
     * discarded and a 400 is raised instead.
     */
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 204);

            browserRouter.modifyProfile(BrowserRouterWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any exception other than an HttpException maps to 400 with no message.
            throw new HttpException(400, null);
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);

            // The request is reshaped, getProfile is called, and its result is converted back into
            // the "RESPONSE" value with status 200.
            responseJSON.put("RESPONSE", BrowserRouterWrapper.toJSONFromRouterResponse(browserRouter.getProfile(BrowserRouterWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)))));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    /**
     * Calls moveProfileToTrash rather than a delete method and replies 204 when that call returns
     * normally.
     */
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 204);

            browserRouter.moveProfileToTrash(BrowserRouterWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Same mapping as the other methods: exceptions other than an HttpException become
            // 400.
            throw new HttpException(400, null);
        }
    }
}
