/*
 * Lists and adds web domains. GET passes the converted request to getWebDomains, and POST passes
 * it to addWebDomain. Each returns the facade result under RESPONSE with status 200. The full
 * request JSON, headers included, is handed over, so any header or body field is available to the
 * facade.
 */
package com.me.bmp.server.api.core.webdomains;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.inv.webdomains.WebDomainsFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class WebDomainAPIRequestHandler extends ApiRequestHandler {

    WebDomainsFacade webdomain = new WebDomainsFacade();

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            {
                JSONObject responseJSON = webdomain.getWebDomains(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
                responseDetails.put("RESPONSE", responseJSON);
            }
            return responseDetails;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject response = new JSONObject();
            // POST answers 200 with the facade's result rather than 204, because addWebDomain
            // returns content that is sent back.
            response.put("status", 200);
            {
                JSONObject responseJSON = webdomain.addWebDomain(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
                response.put("RESPONSE", responseJSON);
            }
            return response;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

}
