/*
 * Handles POST by calling CommandFacade.scanDevices with the request's JSON form and answering
 * 202. This is the same path the device-scan handler takes.
 */
package com.me.bmp.server.api.device.command;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.command.device.CommandFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePatchScanAPIRequestHandler extends ApiRequestHandler {
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            new CommandFacade().scanDevices(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 202);
            return responseJSON;
        } catch (JSONException ex) {
            // A JSONException becomes a 500 carrying its message. Other unchecked exceptions are
            // not caught here and propagate to the caller.
            throw new HttpException(500, ex.getMessage());
        }
    }
}
