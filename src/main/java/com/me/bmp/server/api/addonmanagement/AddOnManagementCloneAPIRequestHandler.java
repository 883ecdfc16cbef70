/*
 * Handles a clone request. It converts the request to JSON, passes it through
 * toJSONFromRouterRequest into the facade's cloneProfile, and places the converted result under
 * RESPONSE with status 200.
 */
package com.me.bmp.server.api.addonmanagement;

import com.me.bmp.server.addonmanagement.AddOnManagementFacade;
import com.me.bmp.server.addonmanagement.AddOnManagementWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class AddOnManagementCloneAPIRequestHandler extends ApiRequestHandler {

    AddOnManagementFacade addOnFacade = new AddOnManagementFacade();


    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", AddOnManagementWrapper.toJSONFromRouterResponse(addOnFacade.cloneProfile(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)))));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Unlike the create and list handlers, unexpected failures here map to 500 rather than
            // 400. HttpException still passes through unchanged.
            throw new HttpException(500, null);
        }
    }
}
