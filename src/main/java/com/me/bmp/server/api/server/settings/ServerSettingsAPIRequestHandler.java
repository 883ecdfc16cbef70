/*
 * Updates and reads server settings through a new ServerSettingsHandler for each call. POST
 * converts the request with BSPAPIUtil and passes only its msg_body object, while GET passes
 * nothing. A success returns status 200 with the result under RESPONSE. An HttpException is
 * rethrown, and any other exception becomes a 400 with no message.
 */
package com.me.bmp.server.api.server.settings;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.settings.ServerSettingsHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ServerSettingsAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resResponseJSON = new JSONObject();
            resResponseJSON.put("status", 200);
            // getJSONObject throws when msg_body is absent or is not an object. In that case the
            // request ends as 400 before updateServerSettings is ever called.
            resResponseJSON.put("RESPONSE", (new ServerSettingsHandler()).updateServerSettings(BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_body")));
            return resResponseJSON;
        }
        catch (HttpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resResponseJSON = new JSONObject();
            resResponseJSON.put("status", 200);
            resResponseJSON.put("RESPONSE", (new ServerSettingsHandler()).getServerSettings());
            return resResponseJSON;
        }
        catch (HttpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
