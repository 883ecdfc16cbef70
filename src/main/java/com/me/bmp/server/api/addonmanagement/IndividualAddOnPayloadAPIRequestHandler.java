/*
 * Handles a single payload of an add-on. PUT and GET build their input with
 * ProfilesWrapper.toJSONWithCollectionID and run it through the router-request conversion into
 * modifyPayload or getPayload. They return the router-response form under RESPONSE. DELETE instead
 * takes the plain BSPAPIUtil request JSON, skips the router-request conversion, and returns 204
 * with no body.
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

public class IndividualAddOnPayloadAPIRequestHandler extends ApiRequestHandler {

    AddOnManagementFacade addOnFacade = new AddOnManagementFacade();


    @Override
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            // This PUT answers 200 with the modified payload, unlike the profile-level PUT, which
            // answers 204.
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", AddOnManagementWrapper.toJSONFromRouterResponse(addOnFacade.modifyPayload(AddOnManagementWrapper.toJSONFromRouterRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)))));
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
            responseJSON.put("RESPONSE", AddOnManagementWrapper.toJSONFromRouterResponse(addOnFacade.getPayload(AddOnManagementWrapper.toJSONFromRouterRequest(ProfilesWrapper.toJSONWithCollectionID(apiRequest)))));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    @Override
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 204);
            // deletePayload gets the request JSON directly. Any field it needs must therefore come
            // from the plain conversion, not from the collection-ID variant.
            addOnFacade.deletePayload(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Unexpected failures map to 400, while HttpException keeps its status.
            throw new HttpException(400, null);
        }
    }
}
