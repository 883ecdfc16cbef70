/*
 * Handles a GET for the plugin summary. The request is converted to JSON, a new PluginFacade
 * builds the summary, and the result is wrapped with status 200 under "RESPONSE".
 */
package com.me.bmp.server.api.plugins;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.plugins.PluginFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginSummaryAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resultJson = new JSONObject();
            JSONObject jsonObject = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            JSONObject responseJSON = new PluginFacade().getPluginsSummary(jsonObject);
            resultJson.put("status", 200);
            resultJson.put("RESPONSE", responseJSON);
            return resultJson;
        }catch (JSONException ex) {
            throw new HttpException(500, ex.getMessage());
        }
    }
}
