/*
 * Handles a DELETE for a single device. It reads the acting user and the device id from the
 * converted request's msg_header, removes that device through SoMUtil and replies with status 204
 * and no RESPONSE payload.
 */
package com.me.bmp.server.api.devices;

import com.adventnet.sym.server.admin.SoMUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class DeviceAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doDelete(final APIRequest apiRequest) throws HttpException {

        try {
            final JSONObject responseJSON = new JSONObject();
            final JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            // If msg_header, filters or user_id is missing, getJSONObject or getLong throws, and
            // the general catch reports it as 500.
            final Long userID = Long.valueOf(request.getJSONObject("msg_header").getJSONObject("filters").getLong("user_id"));
            // The one device_id is wrapped in a one-element array because removeComputers takes an
            // array of resource ids.
            final Object[] resourceIDs = new Object[] { request.getJSONObject("msg_header").getJSONObject("resource_identifier").get("device_id") };
            SoMUtil.getInstance().removeComputers(resourceIDs, userID);
            responseJSON.put("status", 204);
            return responseJSON;
        } catch (final HttpException ex) {
            throw ex;
        } catch (final Exception ex) {
            throw new HttpException(500, null);
        }

    }
}
