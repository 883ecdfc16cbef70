/*
 * Serves add-on binaries. POST converts the request to JSON, routes it through
 * toJSONFromRouterRequest into addAddOns, and returns the toJSONFromRouterResponse of the result.
 * GET passes the unconverted request JSON to getBinaryDetails and returns that result as is.
 */
package com.me.bmp.server.api.addonmanagement;

import com.me.bmp.server.addonmanagement.AddOnManagementFacade;
import com.me.bmp.server.addonmanagement.AddOnManagementWrapper;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class AddOnsAPIRequestHandler extends ApiRequestHandler {

    AddOnManagementFacade addOnFacade = new AddOnManagementFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // The conversions run in a fixed order: request JSON first, then the router-request
            // wrapper, then the facade, then the router-response wrapper.
            responseJSON.put("RESPONSE", AddOnManagementWrapper.toJSONFromRouterResponse(addOnFacade.addAddOns(AddOnManagementWrapper.toJSONFromRouterRequest(BSPAPIUtil.getInstance().toJSONObject(apiRequest)))));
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
            responseJSON.put("RESPONSE", addOnFacade.getBinaryDetails(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Errors other than HttpException are reported as 400, with no message and no cause
            // attached.
            throw new HttpException(400, null);
        }
    }
}
