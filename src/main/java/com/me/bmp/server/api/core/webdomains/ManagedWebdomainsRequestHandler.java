/*
 * Returns the managed web domains from the facade under RESPONSE with status 200. The request is
 * never read, so request parameters do not change the result.
 */
package com.me.bmp.server.api.core.webdomains;

import com.me.bmp.server.inv.webdomains.WebDomainsFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ManagedWebdomainsRequestHandler extends ApiRequestHandler {

    WebDomainsFacade webdomain = new WebDomainsFacade();

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            {
                JSONObject responseJSON = webdomain.getManagedWebdomains();
                responseDetails.put("RESPONSE", responseJSON);
            }
            return responseDetails;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Facade failures other than HttpException become a bare 400.
            throw new HttpException(400, null);
        }
    }
}
