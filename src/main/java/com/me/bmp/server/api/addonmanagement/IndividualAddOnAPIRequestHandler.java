/*
 * Handles a single add-on. PUT calls modifyProfile and DELETE calls moveProfileToTrash; both
 * answer 204 without a body and ignore the facade's return value. GET calls getProfile and returns
 * its converted result under RESPONSE. Every input passes through BSPAPIUtil's request conversion
 * and then toJSONFromRouterRequest.
 */
package com.me.bmp.server.api.addonmanagement;

import com.me.bmp.server.addonmanagement.AddOnManagementFacade;
import com.me.bmp.server.addonmanagement.AddOnManagementWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualAddOnAPIRequestHandler extends ApiRequestHandler {

    AddOnManagementFacade addOnFacade = new AddOnManagementFacade();

    @Override
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            // The 204 is set before modifyProfile runs. If that call throws, this object is
            // discarded and the catch below decides the status instead.
            responseJSON.put("status", 204);
            addOnFacade.modifyProfile(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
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
            responseJSON.put("RESPONSE", AddOnManagementWrapper.toJSONFromRouterResponse(addOnFacade.getProfile(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)))));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    @Override
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 204);
            // The 204 returned here only means that moveProfileToTrash returned without throwing.
            addOnFacade.moveProfileToTrash(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any non-HTTP failure in this method maps to 400.
            throw new HttpException(400, null);
        }
    }

}
