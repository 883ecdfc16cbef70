/*
 * Serves one profile over the API: GET wraps the facade's profile lookup in a status-200 envelope,
 * PUT modifies the profile through the facade and then reuses doGet so the reply shows the stored
 * result, and DELETE removes it and answers with status 204. Each method converts the same
 * APIRequest to JSON with BSPAPIUtil, passes HttpException through unchanged and turns any other
 * exception into a 400.
 */
package com.me.bmp.server.api.core.profiles.config;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualProfilesAPIRequestHandler extends ApiRequestHandler {

    BSPProfileFacade profile = new BSPProfileFacade();

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE",  profile.getProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseDetails;
        } 
        catch (HttpException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
    
    
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try{
            profile.modifyProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            // This runs only after modifyProfile returns without throwing. A failure inside doGet
            // reaches this method already as an HttpException and is rethrown as is.
            Object response = doGet(apiRequest);
            return response;
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            throw new HttpException(400, null);
        }
        
    }
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try{
            profile.deletePermenantly(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            return JSONUtil.toJSON("status", 204);
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            throw new HttpException(400, null);
        }
    }
    
}
