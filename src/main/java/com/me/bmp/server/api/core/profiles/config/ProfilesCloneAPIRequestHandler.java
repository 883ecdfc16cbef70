/*
 * Clones a profile. POST converts the request to JSON with BSPAPIUtil, hands it to the facade's
 * cloneProfile, and returns a status-200 envelope with the clone result under RESPONSE.
 */
package com.me.bmp.server.api.core.profiles.config;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ProfilesCloneAPIRequestHandler extends ApiRequestHandler{
    
    
    BSPProfileFacade profile = new BSPProfileFacade();
    
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);        
            responseJSON.put("RESPONSE", profile.cloneProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // Any failure other than an HttpException is reported as a 500, including one thrown
            // by the JSON conversion.
            throw new HttpException(500, null);
        }
    }
}
