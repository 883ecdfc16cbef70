/*
 * For GET, passes the whole converted request JSON to addServerinfo on a ServerInfoHandler created
 * once per handler object, and returns its result under RESPONSE with status 200.
 */
package com.me.bmp.server.api.serverinfo;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.serverinfo.ServerInfoHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ServerInfoAPIRequestHandler extends ApiRequestHandler {

    ServerInfoHandler serverinfoHandler = new ServerInfoHandler();

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject resResponseJSON = new JSONObject();
            resResponseJSON.put("status", 200);
            resResponseJSON.put("RESPONSE",  serverinfoHandler.addServerinfo(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return resResponseJSON;
        }
        catch (HttpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            // Any failure other than HttpException, whether in conversion or in addServerinfo,
            // becomes a 400 with no message.
            throw new HttpException(400, null);
        }
    }
}
