/*
 * Handles a POST that moves devices to licensed. It reads "msg_body" from the request JSON and
 * passes that body's "DEVICE_IDS" array to BMPLicenseFacade.movedToLicensed. The facade's result
 * goes under "RESPONSE" next to "status" 200. Every exception, whether JSON or not, becomes an
 * HTTP 500 that carries the exception message.
 */
package com.me.bmp.server.license.devices;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.license.BMPLicenseFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseDeviceAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            JSONObject jsonObject = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            // getJSONObject throws JSONException when "msg_body" is absent, which ends as a 500.
            // optJSONArray yields null rather than throwing when "DEVICE_IDS" is missing or not an
            // array.
            JSONObject msgBody = jsonObject.getJSONObject("msg_body");
            responseJSON.put("RESPONSE", new BMPLicenseFacade().movedToLicensed(msgBody.optJSONArray("DEVICE_IDS")));
            return responseJSON;
        }
        catch (JSONException ex) {
            throw new HttpException(500, ex.getMessage());
        }
        catch (final Exception ex) {
            throw new HttpException(500, ex.getMessage());
        }
    }

}
