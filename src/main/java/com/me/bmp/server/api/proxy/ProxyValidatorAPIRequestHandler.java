/*
 * Validates proxy details sent by POST. The "msg_body" object of the request JSON goes to a new
 * ProxyHandler's validateProxy, and the answer is returned with status 200 under "RESPONSE". An
 * HttpException is rethrown unchanged, and any other failure, including a missing or non-object
 * "msg_body", becomes HTTP 400 with no message.
 */
package com.me.bmp.server.api.proxy;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.proxy.ProxyHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ProxyValidatorAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject result = new JSONObject();
            result.put("status", 200);
            JSONObject apirequest = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            JSONObject proxyDetails = apirequest.getJSONObject("msg_body");
            result.put("RESPONSE", new ProxyHandler().validateProxy(proxyDetails));
            return result;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
