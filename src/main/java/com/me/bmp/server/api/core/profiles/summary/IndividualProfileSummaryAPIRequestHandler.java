/*
 * Returns the summary of one profile. GET converts the request with BSPAPIUtil, calls the facade's
 * getProfileSummary, and wraps the result under RESPONSE with status 200. An HttpException passes
 * through, and any other exception becomes a 400.
 */
package com.me.bmp.server.api.core.profiles.summary;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualProfileSummaryAPIRequestHandler extends ApiRequestHandler{
    
    BSPProfileFacade profile = new BSPProfileFacade();
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try{
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", profile.getProfileSummary(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return  responseDetails;
        }
        catch(HttpException ex){
            throw ex;
        }
        catch(Exception ex){
            // The cause is dropped here, and the 400 carries no message from the original
            // exception.
            throw new HttpException(400, null);
        }
    }
    
}
