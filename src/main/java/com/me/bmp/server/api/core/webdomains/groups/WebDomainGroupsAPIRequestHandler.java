/*
 * Serves the web-domain group collection: GET lists groups through getGroups and POST creates one
 * through addGroup. Each passes the request, converted to JSON by BSPAPIUtil, to a
 * WebDomainsFacade and wraps the result with status 200 under RESPONSE.
 */
package com.me.bmp.server.api.core.webdomains.groups;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.inv.webdomains.WebDomainsFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class WebDomainGroupsAPIRequestHandler extends ApiRequestHandler{
    WebDomainsFacade webdomain = new WebDomainsFacade();
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", webdomain.getGroups(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseDetails;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            // An APIHTTPException is rethrown as it is. Every other exception becomes a 400
            // APIHTTPException that keeps the original message.
            throw new APIHTTPException(400,ex.getMessage());
        }
    }
    
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // The result of addGroup is returned as it is, under RESPONSE.
            responseJSON.put("RESPONSE", webdomain.addGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new APIHTTPException(400,ex.getMessage());
        }
    }
}
