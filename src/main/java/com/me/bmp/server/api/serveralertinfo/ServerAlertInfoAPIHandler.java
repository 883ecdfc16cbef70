/*
 * Returns server alert information from a ServerAlertInfoUtil held by this handler instance,
 * wrapped with status 200 under RESPONSE.
 */
package com.me.bmp.server.api.serveralertinfo;

import com.me.bmp.server.serveralertinfo.ServerAlertInfoUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAlertInfoAPIHandler extends ApiRequestHandler {

    ServerAlertInfoUtil serverAlertInfoUtilObj = new ServerAlertInfoUtil();

    @Override
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject resResponseJSON = new JSONObject();
            resResponseJSON.put("status", 200);
            resResponseJSON.put("RESPONSE", serverAlertInfoUtilObj.getServerInfoData());
            return resResponseJSON;
        } catch(JSONException ex){
            throw new HttpException(400, null);
        } catch (Exception ex){
            throw new HttpException(500 , null);
        }
    }    
}
