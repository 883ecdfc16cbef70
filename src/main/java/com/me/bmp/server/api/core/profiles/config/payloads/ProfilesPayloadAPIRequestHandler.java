/*
 * Adds a payload to a profile. POST builds its input with ProfilesWrapper.toJSONWithCollectionID
 * and returns the facade's addPayload result in a status-200 envelope. Failures are reported as
 * APIHTTPException rather than the HttpException used by the sibling handlers.
 */
package com.me.bmp.server.api.core.profiles.config.payloads;

import com.me.bmp.server.api.core.profiles.ProfilesWrapper;
import com.me.bmp.server.profiles.BSPProfileFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;

import java.util.logging.Level;

import org.json.JSONObject;

public class ProfilesPayloadAPIRequestHandler extends ApiRequestHandler{
    
    
    BSPProfileFacade profile = new BSPProfileFacade();
    
    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", profile.addPayload(ProfilesWrapper.toJSONWithCollectionID(apiRequest)));
            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            // The original exception is logged before it is replaced. Its message then becomes the
            // single argument of error code COM0014.
            logger.log(Level.INFO, "--", ex);
            throw new APIHTTPException("COM0014",new Object[]{ex.getMessage()});
        }
    }
}
