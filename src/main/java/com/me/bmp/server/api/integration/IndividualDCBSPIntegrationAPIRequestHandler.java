/*
 * Lets a client regenerate the integration API key with PUT or invalidate it with DELETE. Each
 * method hands the JSON that BSPAPIUtil builds from the request to a new
 * DCIntegrationAuthKeyHandler and returns that handler's result under RESPONSE with status 200.
 * Both methods handle errors the same way: an APIHTTPException passes through unchanged, and any
 * other exception becomes a 400 with a null message.
 */
package com.me.bmp.server.api.integration;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.integration.desktopcentral.DCIntegrationAuthKeyHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

import javax.servlet.http.HttpServletResponse;

public class IndividualDCBSPIntegrationAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", new DCIntegrationAuthKeyHandler().regenerateAPIKeyForDCIntegration(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
    @Override
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            // Unlike the delete handlers for rules profiles, which reply 204, this delete replies
            // 200 and returns the key handler's result as the body.
            responseJSON.put("RESPONSE", new DCIntegrationAuthKeyHandler().invalidateAPIkeyForDCIntegration(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
