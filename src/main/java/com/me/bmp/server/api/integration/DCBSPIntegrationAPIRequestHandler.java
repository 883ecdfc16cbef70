/*
 * Handles POST by passing the JSON that BSPAPIUtil builds from the request to a new
 * DCIntegrationAuthKeyHandler to generate an integration API key, and returns its result under
 * RESPONSE with status 200.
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

public class DCBSPIntegrationAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", new DCIntegrationAuthKeyHandler().generateAPIKeyForDCIntegration(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (APIHTTPException ex) {
            // An APIHTTPException from the key handler is rethrown unchanged, so its status and
            // message reach the caller; every other exception becomes a bare 400 with a null
            // message.
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

}
