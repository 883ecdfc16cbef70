/*
 * Publishes a profile. POST passes the request, converted to JSON by BSPAPIUtil, to the facade's
 * publishProfile and returns a status-204 envelope with no RESPONSE. Exceptions other than
 * HttpException become a 500.
 */
package com.me.bmp.server.api.core.profiles.config;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ProfilesPublishAPIRequestHandler extends ApiRequestHandler   {
    
    
    BSPProfileFacade profile = new BSPProfileFacade();
    
    /**
     * The return type is declared as JSONObject rather than Object, which Java allows for an
     * override as a covariant return.
     */
    @Override
    public JSONObject doPost(APIRequest apiRequest) throws HttpException {
        try{
            profile.publishProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 204);
            return responseJSON;
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            throw new HttpException(500, null);
        }
    }
}
