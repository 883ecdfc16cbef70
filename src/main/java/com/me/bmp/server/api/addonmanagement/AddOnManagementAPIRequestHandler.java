/*
 * Serves the add-on collection endpoint. POST converts the request to JSON and passes it through
 * toJSONFromRouterRequest into the facade's createProfile, then returns the result through
 * toJSONFromRouterResponse. GET hands the raw request JSON to getProfilesList and returns that
 * result unconverted.
 */
package com.me.bmp.server.api.addonmanagement;

import com.me.bmp.server.addonmanagement.AddOnManagementFacade;
import com.me.bmp.server.addonmanagement.AddOnManagementWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class AddOnManagementAPIRequestHandler extends ApiRequestHandler {

    /**
     * Built once per handler instance and reused by both methods.
     */
    AddOnManagementFacade addOnFacade = new AddOnManagementFacade();


    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", AddOnManagementWrapper.toJSONFromRouterResponse(addOnFacade.createProfile(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)))));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any failure other than HttpException becomes a 400 with no message. An HttpException
            // thrown by deeper calls keeps its own status.
            throw new HttpException(400, null);
        }
    }

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", addOnFacade.getProfilesList(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
