/*
 * Saves proxy settings on POST and reads them on GET. POST passes the "msg_body" object of the
 * request JSON to a new ProxyHandler to save, and GET returns the handler's current settings. Both
 * return status 200 under "RESPONSE". An HttpException is rethrown as is, and every other failure
 * becomes HTTP 400 with no message.
 */
package com.me.bmp.server.api.proxy;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.proxy.ProxyHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ProxyConfAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject result = new JSONObject ();
            result.put("status", 200 );
            JSONObject apirequest = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            // getJSONObject throws when "msg_body" is missing or is not an object, and that
            // failure ends in the 400 branch.
            JSONObject proxyDetails = apirequest.getJSONObject("msg_body");
            result.put("RESPONSE", new ProxyHandler().saveProxyDetails(proxyDetails));
            return result;
        } catch (HttpException ex) {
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
            result.put("RESPONSE", new ProxyHandler().getProxySettings());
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
