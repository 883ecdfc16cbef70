/*
 * Answers a GET by turning the whole request into JSON with BSPAPIUtil and returning what
 * NativeHostsHandler.getNativeMessagingHosts builds from it, under RESPONSE with status 200. Any
 * failure becomes a 400.
 */
package com.me.bmp.server.api.nativehosts;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.nativehosts.NativeHostsHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class NativeHostsAPIRequestHandler extends ApiRequestHandler{
    /**
     * This handler is created with the request handler object and reused by each of its GET calls.
     */
    NativeHostsHandler nativeHostsHandler = new NativeHostsHandler();

    public Object doGet(APIRequest apiRequest) {
        JSONObject responseJSON = new JSONObject();
        try {
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", nativeHostsHandler.getNativeMessagingHosts(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (Exception e) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);

        }
    }
}
