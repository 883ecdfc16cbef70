/*
 * Returns the module roles from a new UserRoleHandlerFacade on GET, with status 200 under
 * "RESPONSE". An APIHTTPException is rethrown unchanged, and any other exception is logged as
 * SEVERE and turned into HTTP 400 with its message.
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

public class ModuleRolesApiRequestHandler extends ApiRequestHandler {
    /**
     * This logger is an instance field, not static, but Logger.getLogger returns the logger
     * registered under this name, which the other role handlers share.
     */
    Logger logger = Logger.getLogger("BMPConfigurationLogger");
    
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", (new UserRoleHandlerFacade()).getModuleRoles());
            return responseDetails;
        }
        catch (APIHTTPException e) {
            throw e;
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " ***** Exception while getting Module roles ***** ", e);
            throw new HttpException(400, e.getMessage());
        }
    }
}
