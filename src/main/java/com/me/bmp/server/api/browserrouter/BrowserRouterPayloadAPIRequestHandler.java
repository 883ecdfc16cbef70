/*
 * Adds a payload to a browser router profile (POST) and reads a profile (GET). Both run the facade
 * call between BrowserRouterWrapper's request and response converters. They differ in how the
 * request JSON is first built. Success returns status 200 with the converted result under
 * "RESPONSE".
 */
package com.me.bmp.server.api.browserrouter;

import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.browserrouter.BrowserRouterFacade;
import com.me.bmp.server.browserrouter.BrowserRouterWrapper;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class BrowserRouterPayloadAPIRequestHandler extends ApiRequestHandler {

    BrowserRouterFacade browserRouter = new BrowserRouterFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);
            // The input comes from ProfilesWrapper.toJSONWithCollectionID rather than BSPAPIUtil.
            // That result is then reshaped, given to addPayload, and the facade result is
            // converted back for the reply.
            responseJSON.put("RESPONSE", BrowserRouterWrapper.toJSONFromRouterResponse(browserRouter.addPayload(BrowserRouterWrapper.toJSONFromRouterRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)))));

            return responseJSON;
        } catch (APIHTTPException ex) {
            // Only an APIHTTPException passes through unchanged.
            throw ex;
        } catch (Exception ex) {
            // Every other exception, including any other HttpException kind, is reduced to 400
            // with no message.
            throw new HttpException(400, null);
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);
            // The GET path builds its input with BSPAPIUtil, not the collection-ID helper, before
            // calling getProfile.
            responseJSON.put("RESPONSE", BrowserRouterWrapper.toJSONFromRouterResponse(browserRouter.getProfile(BrowserRouterWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)))));

            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            // This catch uses the same mapping as doPost: anything that is not an APIHTTPException
            // becomes 400.
            throw new HttpException(400, null);
        }
    }
}
