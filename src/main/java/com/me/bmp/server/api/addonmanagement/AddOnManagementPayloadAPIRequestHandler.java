/*
 * Handles the payloads of an add-on. POST builds its input with
 * ProfilesWrapper.toJSONWithCollectionID instead of the plain request conversion before calling
 * addPayload. GET uses the plain conversion to call getProfile. Both run their input through the
 * router-request converter and their output through the router-response converter.
 */
package com.me.bmp.server.api.addonmanagement;

import com.me.bmp.server.addonmanagement.AddOnManagementFacade;
import com.me.bmp.server.addonmanagement.AddOnManagementWrapper;
import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class AddOnManagementPayloadAPIRequestHandler extends ApiRequestHandler {

    AddOnManagementFacade addOnFacade = new AddOnManagementFacade();


    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // The input comes from toJSONWithCollectionID rather than BSPAPIUtil. Switching this
            // to the plain conversion would change what addPayload receives.
            responseJSON.put("RESPONSE", AddOnManagementWrapper.toJSONFromRouterResponse(addOnFacade.addPayload(AddOnManagementWrapper.toJSONFromRouterRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)))));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // This GET returns the same getProfile output as
            // IndividualAddOnAPIRequestHandler.doGet and builds it the same way.
            responseJSON.put("RESPONSE", AddOnManagementWrapper.toJSONFromRouterResponse(addOnFacade.getProfile(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)))));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
