/*
 * Reads product rebranding details on GET and saves them on POST. Both methods convert the request
 * to JSON, hand it to the RebrandingUtil held by this handler, and return its result with status
 * 200 under "RESPONSE". A JSONException becomes HTTP 400 and any other failure HTTP 500, both with
 * a null message.
 */
package com.me.bmp.server.api.productRebranding;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.productRebranding.RebrandingUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class RebrandingAPIRequestHandler extends ApiRequestHandler{

    /**
     * Created once per handler instance and used by both doGet and doPost, so any state it keeps
     * is shared by their calls.
     */
    RebrandingUtil rebrandingUtilObj=new RebrandingUtil();
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("status", 200);
            JSONObject apirequest = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            responseJson.put("RESPONSE",rebrandingUtilObj.getRebrandingDetails(apirequest));
            return responseJson;
        } catch (JSONException ex) {
            // A malformed request is answered with 400, not 500, so the client can tell bad input
            // from a server failure.
            throw new HttpException(400, null);
        } catch (Exception ex) {
            throw new HttpException(500, null);
        }
    }
    
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("status", 200);
            JSONObject apirequest = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            responseJson.put("RESPONSE",rebrandingUtilObj.saveRebrandingDetails(apirequest));
            return responseJson;
        } catch (JSONException ex) {
            throw new HttpException(400, null);
        } catch (Exception ex) {
            throw new HttpException(500, null);
        }
    }
    
}
