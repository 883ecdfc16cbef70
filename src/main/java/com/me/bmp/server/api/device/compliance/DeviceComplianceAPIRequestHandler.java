/*
 * Serves a GET by turning the API request into JSON, asking ComplianceFacade for the compliance
 * details and returning them under RESPONSE with a status of 200.
 */
package com.me.bmp.server.api.device.compliance;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.compliance.ComplianceFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class DeviceComplianceAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doGet(final APIRequest apiRequest) throws HttpException {

        try {
            final JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            final JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            responseJSON.put("RESPONSE", new ComplianceFacade().getComplianceDetails(request));
            return responseJSON;
        } catch (final HttpException ex) {
            // An HttpException raised inside is rethrown as-is so its status survives; any other
            // failure becomes a 400 with no message.
            throw ex;
        } catch (final Exception ex) {
            throw new HttpException(400, null);
        }

    }
}
