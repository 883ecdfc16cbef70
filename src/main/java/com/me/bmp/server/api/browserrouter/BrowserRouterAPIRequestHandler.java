/*
 * Creates browser router profiles (POST) and lists them (GET) through one BrowserRouterFacade per
 * handler. POST wraps the facade call between BrowserRouterWrapper's request and response
 * converters. GET passes the raw request JSON straight to the facade. Both reply with status 200
 * and put the result under "RESPONSE".
 */
package com.me.bmp.server.api.browserrouter;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browserrouter.BrowserRouterFacade;
import com.me.bmp.server.browserrouter.BrowserRouterWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class BrowserRouterAPIRequestHandler extends ApiRequestHandler {

    BrowserRouterFacade browserRouter = new BrowserRouterFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);
            // Order of steps: request to JSON, then toJSONFromRouterRequest, createProfile, and
            // toJSONFromRouterResponse on the result. The converted response becomes the
            // "RESPONSE" value.
            responseJSON.put("RESPONSE", BrowserRouterWrapper.toJSONFromRouterResponse(browserRouter.createProfile(BrowserRouterWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)))));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);
            // Unlike POST, no wrapper conversion is applied in either direction; the facade's list
            // result is returned exactly as produced.
            responseJSON.put("RESPONSE", browserRouter.getProfilesList(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Errors other than an HttpException become 400.
            throw new HttpException(400, null);
        }
    }
}
