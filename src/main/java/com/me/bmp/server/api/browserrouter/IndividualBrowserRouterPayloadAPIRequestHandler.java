/*
 * Works on the payload of a single browser router profile. PUT modifies it, GET reads it and
 * DELETE removes it, through one BrowserRouterFacade shared by the three methods. PUT and GET
 * build the request JSON with ProfilesWrapper.toJSONWithCollectionID and run the facade call
 * between BrowserRouterWrapper's request and response converters. DELETE passes the BSPAPIUtil
 * JSON directly.
 */
package com.me.bmp.server.api.browserrouter;

import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browserrouter.BrowserRouterFacade;
import com.me.bmp.server.browserrouter.BrowserRouterWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualBrowserRouterPayloadAPIRequestHandler extends ApiRequestHandler {

    BrowserRouterFacade browserRouter = new BrowserRouterFacade();

    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);
            // The steps run in this order: collection-ID JSON, toJSONFromRouterRequest,
            // modifyPayload, and toJSONFromRouterResponse on the result. The converted result is
            // returned with status 200, not 204, so the caller sees the modified payload.
            responseJSON.put("RESPONSE", BrowserRouterWrapper.toJSONFromRouterResponse(browserRouter.modifyPayload(BrowserRouterWrapper.toJSONFromRouterRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)))));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Failures other than an HttpException become 400 with no message.
            throw new HttpException(400, null);
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);
            // Uses the same conversion chain as doPut, but reads through getPayload without
            // modifying anything.
            responseJSON.put("RESPONSE", BrowserRouterWrapper.toJSONFromRouterResponse(browserRouter.getPayload(BrowserRouterWrapper.toJSONFromRouterRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)))));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // This catch applies the same 400 mapping for anything that is not an HttpException.
            throw new HttpException(400, null);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 204);

            // Neither the collection-ID helper nor the router request converter is used here.
            // deletePayload receives the request JSON exactly as BSPAPIUtil builds it.
            browserRouter.deletePayload(BSPAPIUtil.getInstance().toJSONObject(apiRequest));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any exception other than an HttpException from the delete becomes a 400, and the 204
            // reply is not sent.
            throw new HttpException(400, null);
        }
    }
}
