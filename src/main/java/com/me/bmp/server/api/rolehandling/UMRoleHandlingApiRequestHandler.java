/*
 * Lists user-management roles on GET and adds one on POST, each through a new
 * UserRoleHandlerFacade. POST passes the whole request JSON to addUMRole. Both methods return the
 * result with status 200 under "RESPONSE", rethrow an APIHTTPException unchanged, and log any
 * other exception as SEVERE.
 */
package com.me.bmp.server.api.rolehandling;

import com.me.bmp.server.rolehandling.UserRoleHandlerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UMRoleHandlingApiRequestHandler extends ApiRequestHandler {
    Logger logger = Logger.getLogger("BMPConfigurationLogger");
    
    /**
     * This method declares APIHTTPException, so a general failure is rethrown as an
     * APIHTTPException with status 400 and the exception's message, not as an HttpException as in
     * doPost.
     */
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", (new UserRoleHandlerFacade()).getUMRoles());
            return responseDetails;
        }
        catch (APIHTTPException e) {
            throw e;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " ***** Exception while getting Module roles ***** ", e);
            throw new APIHTTPException(400, e.getMessage());
        }
    }
    
    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", (new UserRoleHandlerFacade()).addUMRole(apiRequest.toJSONObject()));
            return responseDetails;
        }
        catch (APIHTTPException e) {
            throw e;
        }
        catch (Exception e) {
            // A failure while adding a role becomes a plain HttpException 400 that carries the
            // original message.
            logger.log(Level.SEVERE, " ***** Exception while updating roles ***** ", e);
            throw new HttpException(400, e.getMessage());
        }
    }
}
