/*
 * Starts a device scan by passing the request's JSON form to CommandFacade.scanDevices, then
 * answers with status 202.
 */
package com.me.bmp.server.api.device;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.command.device.CommandFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScanAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            // The scan call runs before the response is built, so the 202 is returned only after
            // scanDevices returns without throwing.
            new CommandFacade().scanDevices(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 202);
            return responseJSON;
        } catch (JSONException ex) {
            throw new HttpException(500, ex.getMessage());
        }
    }
}
