/*
 * Returns browser compliance details for GET by passing the request's JSON form to a new
 * ComplianceFacade. Its answer is wrapped with status 200 under RESPONSE.
 */
package com.me.bmp.server.api.device.browsers.compliance;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.compliance.ComplianceFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class DeviceBrowserComplianceAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", new ComplianceFacade().getComplianceDetails(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // An HttpException from the facade keeps its own status. Any other failure becomes a
            // 400 without a message.
            throw new HttpException(400, null);
        }
    }
}
