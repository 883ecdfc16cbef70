/*
 * Answers a GET with status 200 and an empty RESPONSE string, without reading the request.
 */
package com.me.bmp.server.api.logUpload;

import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;

import org.json.simple.JSONObject;

public class LogUploadApiRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) {
        JSONObject responseJSON = new JSONObject();
        responseJSON.put("status", 200);
        responseJSON.put("RESPONSE", "");
        return responseJSON;
    }
}
