/*
 * Reads or deletes a single web domain. Both methods convert the whole request to JSON and pass it
 * to the web domain facade, which reads whatever fields it needs. GET wraps the returned details
 * under RESPONSE with status 200.
 */
package com.me.bmp.server.api.core.webdomains;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.inv.webdomains.WebDomainsFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualWebDomainsAPIRequestHandler extends ApiRequestHandler {

    WebDomainsFacade webdomain = new WebDomainsFacade();

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject response = new JSONObject();
            response.put("status", 200);
            {
                JSONObject responseJSON = webdomain.getWebdomainDetails(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
                response.put("RESPONSE", responseJSON);
            }
            return response;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            webdomain.deleteWebdomain(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            // The 204 reply is built with JSONUtil only after deleteWebdomain returns, so a failed
            // delete never yields a success status.
            return JSONUtil.toJSON("status", 204);
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

}
