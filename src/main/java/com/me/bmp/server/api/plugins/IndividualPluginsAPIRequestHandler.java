/*
 * Handles a GET for one plugin's details. The request is converted to JSON and passed to a new
 * PluginFacade, and the facade's answer is returned with status 200 under "RESPONSE". Any
 * exception becomes HTTP 500 carrying the exception's message.
 */
package com.me.bmp.server.api.plugins;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.plugins.PluginFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class IndividualPluginsAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resultJson = new JSONObject();
            JSONObject jsonObject = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            JSONObject responseJSON = new PluginFacade().getIndividualPluginDetails(jsonObject);
            resultJson.put("status", 200);
            resultJson.put("RESPONSE", responseJSON);
            return resultJson;
        }catch (JSONException ex) {
            throw new HttpException(500, ex.getMessage());
        }
        catch (Exception ex) {
            throw new HttpException(500, ex.getMessage());
        }

    }

}
