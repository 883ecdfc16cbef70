/*
 * Serves the web domains inside a group: GET reads them, and POST or PUT adds domains to the
 * group. Each routes the JSON form of the request through one WebDomainsFacade. Successful
 * responses carry status 200 with the facade's result under RESPONSE. An HttpException passes
 * through, and any other exception becomes a 400 with no message.
 */
package com.me.bmp.server.api.core.webdomains.groups.mapping;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.inv.webdomains.WebDomainsFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class WebDomainGroupMappingAPIRequestHandler extends ApiRequestHandler{
    WebDomainsFacade webdomain = new WebDomainsFacade();
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            // Uses the same facade call and the same input conversion as the single-group GET.
            responseDetails.put("RESPONSE", webdomain.getWebDomainsInGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseDetails;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // The original exception and its message are dropped here, so the client sees only the
            // 400 status.
            throw new HttpException(400, null);
        }
    }
    
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // POST and PUT behave the same here: both call addWebDomainsToGroup with the whole
            // converted request.
            responseJSON.put("RESPONSE", webdomain.addWebDomainsToGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
    
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", webdomain.addWebDomainsToGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
