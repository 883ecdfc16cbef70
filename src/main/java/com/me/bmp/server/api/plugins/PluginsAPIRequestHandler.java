/*
 * Handles a GET that lists plugins. The request becomes JSON, a new PluginFacade builds the list,
 * and the result is returned with status 200 under "RESPONSE". Every exception, JSON or otherwise,
 * is reported as HTTP 500 with its message.
 */
package com.me.bmp.server.api.plugins;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.plugins.PluginFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginsAPIRequestHandler extends ApiRequestHandler {
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resultJson = new JSONObject();
            JSONObject jsonObject = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            // Held as Object, so the facade's result is stored under "RESPONSE" whatever its type.
            Object responseJSON = new PluginFacade().getPlugins(jsonObject);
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
