/*
 * Works on a single payload of a profile. GET returns the payload and PUT modifies it and returns
 * the facade's result, both inside a status-200 envelope. DELETE removes the payload and answers
 * with status 204. Every method builds its facade input with
 * ProfilesWrapper.toJSONWithCollectionID instead of the BSPAPIUtil conversion used by the
 * profile-level handlers, and lets HttpException pass through unchanged.
 */
package com.me.bmp.server.api.core.profiles.config.payloads;

import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualProfilesPayloadAPIRequestHandler extends ApiRequestHandler{
    
    BSPProfileFacade profile = new BSPProfileFacade();
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", profile.getPayload(ProfilesWrapper.toJSONWithCollectionID(apiRequest)));
            return responseDetails;
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // Read failures other than HttpException map to 500, and delete failures do the same.
            throw new HttpException(500, null);
        }
    }
    
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try{
            profile.deletePayload(ProfilesWrapper.toJSONWithCollectionID(apiRequest));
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
    
    public Object doPut(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", profile.modifyPayload(ProfilesWrapper.toJSONWithCollectionID(apiRequest)));
            return responseJSON;
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // Modification errors other than HttpException map to 400, unlike the 500 returned by
            // GET and DELETE.
            throw new HttpException(400, null);
        }
    }
}
