/*
 * Serves GET, PUT and DELETE for one web-domain group. Each method turns the request into JSON
 * with BSPAPIUtil and passes it to the shared WebDomainsFacade. Successful GET and PUT answers
 * carry status 200 with the facade's result under RESPONSE.
 */
package com.me.bmp.server.api.core.webdomains.groups;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.inv.webdomains.WebDomainsFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualWebDomainGroupAPIRequestHandler extends ApiRequestHandler {

    /**
     * Created with the handler and used by all three methods.
     */
    WebDomainsFacade webdomain = new WebDomainsFacade();

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", webdomain.getWebDomainsInGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseDetails;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any other failure, including a JSON error while building the response, is reported
            // as a 400 with a null message, so the cause is not sent to the client.
            throw new HttpException(400, null);
        }
    }

    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // PUT hands the whole converted request to addGroup, the same facade call the
            // group-collection POST makes.
            responseJSON.put("RESPONSE", webdomain.addGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            webdomain.deleteGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            // DELETE answers only a 204 status built with JSONUtil, and nothing from deleteGroup
            // is put in the response.
            return JSONUtil.toJSON("status", 204);
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

}
