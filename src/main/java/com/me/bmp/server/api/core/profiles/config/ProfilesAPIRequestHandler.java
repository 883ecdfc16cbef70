/*
 * Handles the profile collection. GET lists profiles and POST creates one, each answering with a
 * status-200 envelope whose RESPONSE holds the facade's result. DELETE removes through the facade
 * and answers with status 204. Requests are turned into JSON by BSPAPIUtil before they reach the
 * facade.
 */
package com.me.bmp.server.api.core.profiles.config;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ProfilesAPIRequestHandler extends ApiRequestHandler {

    /**
     * Field initializers run before the rest of a constructor body. The null assignment below
     * happens first and is then replaced here, so profile is set before any request arrives.
     */
    public ProfilesAPIRequestHandler() {
        profile = new BSPProfileFacade();
    }
    
    BSPProfileFacade profile = null;
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", profile.getProfilesList(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseDetails;
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // Unlike POST and DELETE, a listing error keeps the exception message in the
            // HttpException.
            throw new HttpException(400, ex.getMessage());
        }
    }
    
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", profile.createProfile(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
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
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 204);
            return responseJSON;
            
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // Deletion failures other than HttpException become a 500, not the 400 used by GET and
            // POST.
            throw new HttpException(500, null);
        }
    }
}
