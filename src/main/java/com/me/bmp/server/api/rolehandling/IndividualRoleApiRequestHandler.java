/*
 * Reads, updates and deletes a single user role through a new UserRoleHandlerFacade. GET and PUT
 * read "role_id" from msg_header.resource_identifier in the request JSON, while DELETE passes the
 * whole request JSON to the facade. Each result is wrapped with status 200 under "RESPONSE". An
 * APIHTTPException passes through unchanged, and any other exception is logged as SEVERE and
 * reported as HTTP 400 with its message.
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

public class IndividualRoleApiRequestHandler extends ApiRequestHandler {
    /**
     * Looked up by the same name as the other role handlers, so all of their records go to one
     * logger.
     */
    private static Logger logger = Logger.getLogger("BMPConfigurationLogger");

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            // getLong throws if role_id is absent or not a number, so a bad identifier is logged
            // and answered with 400 before the facade is called.
            Long role_id = apiRequest.toJSONObject().getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("role_id");
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", (new UserRoleHandlerFacade()).getRoles(role_id));
            return responseDetails;
        } catch (APIHTTPException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, " ***** Exception while getting roles ***** ", e);
            throw new HttpException(400, e.getMessage());
        }
    }

    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            Long role_id = apiRequest.toJSONObject().getJSONObject("msg_header").getJSONObject("resource_identifier").getLong("role_id");
            // modifyUMRole takes the role id as text, so the parsed long is turned back into a
            // string, for example 42 becomes "42", and the full request JSON is passed along with
            // it.
            responseDetails.put("RESPONSE", (new UserRoleHandlerFacade()).modifyUMRole(apiRequest.toJSONObject(), Long.toString(role_id)));
            return responseDetails;
        } catch (APIHTTPException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, " ***** Exception while updating roles ***** ", e);
            throw new HttpException(400, e.getMessage());
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            responseDetails.put("RESPONSE", (new UserRoleHandlerFacade()).deleteUMRole(apiRequest.toJSONObject()));
            return responseDetails;
        } catch (APIHTTPException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, " ***** Exception while deleting roles ***** ", e);
            throw new HttpException(400, e.getMessage());
        }
    }
}
