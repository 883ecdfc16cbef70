/*
 * Publishes an add-on by passing the raw request JSON straight to publishProfile, without the
 * router-request conversion. It answers 204 with no RESPONSE body.
 */
package com.me.bmp.server.api.addonmanagement;

import com.me.bmp.server.addonmanagement.AddOnManagementFacade;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class AddOnManagementPublishAPIRequestHandler extends ApiRequestHandler {

    AddOnManagementFacade addOnFacade = new AddOnManagementFacade();

    @Override
    public JSONObject doPost(APIRequest apiRequest) throws HttpException {
        try{
            // Publishing runs before the response is built, so an exception leaves no partial
            // response behind. Non-HTTP failures become 500.
            addOnFacade.publishProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 204);
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(500, null);
        }
    }
}
