/*
 * Answers a GET for a named devices summary. It takes the path text after the last "summary/",
 * stores it as param in the converted request and returns BSPDeviceFacade.getDevicesSummaryDetails
 * under RESPONSE with status 200.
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

public class DevicesSummaryAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doGet(final APIRequest apiRequest) throws HttpException {

        try {
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            final JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            // Using lastIndexOf keeps only the final segment. For example, pathInfo
            // "/devices/summary/os" gives "os".
            final String summaryFor = apiRequest.pathInfo.substring(apiRequest.pathInfo.lastIndexOf("summary/") + "summary/".length());
            request.put("param", summaryFor);
            responseJSON.put("RESPONSE", new BSPDeviceFacade().getDevicesSummaryDetails(request));
            return responseJSON;
        } catch (final SyMException ex) {
            // SyMException codes pass through as the HTTP status, and JSON errors become 500.
            throw new HttpException(ex.getErrorCode(), ex.getMessage());
        } catch (final JSONException ex) {
            throw new HttpException(500, ex.getMessage());
        }

    }
}
