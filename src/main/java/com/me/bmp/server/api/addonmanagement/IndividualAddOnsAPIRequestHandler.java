/*
 * Returns the output of getAddOnSummaryDetails, called with the raw request JSON. The result is
 * placed under RESPONSE with status 200, without the router-response conversion.
 */
package com.me.bmp.server.api.addonmanagement;

import com.me.bmp.server.addonmanagement.AddOnManagementFacade;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualAddOnsAPIRequestHandler extends ApiRequestHandler {

    AddOnManagementFacade addOnFacade = new AddOnManagementFacade();

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", addOnFacade.getAddOnSummaryDetails(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Anything other than an HttpException is reported as 400 with a null message.
            throw new HttpException(400, null);
        }
    }
}
