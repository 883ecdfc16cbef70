/*
 * Answers a GET with the profiles for a device, taken from
 * BSPProfileFacade.getProfileListForDevice on the converted request, under RESPONSE with status
 * 200.
 */
package com.me.bmp.server.api.devices.profiles;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class DeviceProfilesAPIRequestHandler extends ApiRequestHandler {

    /**
     * One facade is created per handler instance and reused by every call on that instance.
     */
    BSPProfileFacade profile = new BSPProfileFacade();

    @Override
    public Object doGet(final APIRequest apiRequest) throws HttpException {

        try {
            final JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            final JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            responseDetails.put("RESPONSE", profile.getProfileListForDevice(request));
            return responseDetails;
        } catch (final HttpException ex) {
            // An HttpException keeps its status, while any other failure becomes a 500 without a
            // message.
            throw ex;
        } catch (final Exception ex) {
            throw new HttpException(500, null);
        }

    }

}
