/*
 * Runs a domain exception list check on POST and reports a validation status on GET, each through
 * a new ProxyHandler. Results are returned with status 200 under "RESPONSE". An HttpException
 * passes through unchanged, and any other failure becomes HTTP 400 with no message.
 */
package com.me.bmp.server.api.proxy;

import com.me.bmp.server.proxy.ProxyHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ProxyTestAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject result = new JSONObject ();
            result.put("status", 200 );
            // The details are built here and not read from apiRequest, so the request body is
            // ignored and the URL type is always "bmp".
            JSONObject proxyDetails = new JSONObject();
            proxyDetails.put("urlType", "bmp");
            result.put("RESPONSE", new ProxyHandler().validateDomainExceptionList(proxyDetails));
            return result;
        }
        catch (HttpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject result = new JSONObject ();
            result.put("status", 200 );
            result.put("RESPONSE", new ProxyHandler().getValidationStatus());
            return result;
        }
        catch (HttpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
