/*
 * Answers a GET with BSPDeviceFacade.getDeviceSummary for the converted request, the same call
 * DeviceSummaryAPIRequestHandler makes, wrapped under RESPONSE with status 200.
 */
package com.me.bmp.server.api.devices.details;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.device.BSPDeviceFacade;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBrowserSummaryAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doGet(final APIRequest apiRequest) throws HttpException {

        try {
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            final JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            responseJSON.put("RESPONSE", new BSPDeviceFacade().getDeviceSummary(request));
            return responseJSON;
        } catch (final SyMException ex) {
            // A SyMException's own error code becomes the HTTP status. JSON errors map to 500, and
            // other exceptions are not caught here.
            throw new HttpException(ex.getErrorCode(), ex.getMessage());
        } catch (final JSONException ex) {
            throw new HttpException(500, ex.getMessage());
        }

    }
}
