/*
 * Returns the combined profile status. GET converts the request with BSPAPIUtil, calls the
 * facade's getOverallProfileStatus, and wraps the result under RESPONSE with status 200.
 */
package com.me.bmp.server.api.core.profiles.summary;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class ProfileSummaryAPIRequestHandler extends ApiRequestHandler{
    
    
    
    BSPProfileFacade profile = new BSPProfileFacade();
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", profile.getOverallProfileStatus(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return  responseDetails;
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // An HttpException from the facade keeps its own status. Anything else becomes a 400
            // without the original message.
            throw new HttpException(400, null);
        }
    }
    
}
