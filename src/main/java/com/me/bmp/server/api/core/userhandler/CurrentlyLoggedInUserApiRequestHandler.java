/*
 * Returns the details of the user tied to the current login. The login id is read from
 * DMUserHandler, put into a new message body as login_id, and passed to the user facade. The
 * facade's result is returned under RESPONSE with status 200.
 */
package com.me.bmp.server.api.core.userhandler;

import com.me.bmp.server.userhandler.UserHandlerFacade;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class CurrentlyLoggedInUserApiRequestHandler extends ApiRequestHandler {

    UserHandlerFacade userHandler = new UserHandlerFacade();

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject response = new JSONObject();
            response.put("status", 200);
            {
                JSONObject msgBody = new JSONObject();
                Long loginId = DMUserHandler.getLoginId();
                // A null id means no logged-in user. The 404 thrown here is an APIHTTPException,
                // so the first catch rethrows it unchanged rather than turning it into a 400.
                if (loginId == null) {
                    throw new APIHTTPException(404, "No User Found With this Login Id", new Object[0]);
                }
                msgBody.put("login_id", loginId);
                JSONObject responseJSON = userHandler.getUserDetails(msgBody);
                response.put("RESPONSE", responseJSON);
            }
            return response;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new APIHTTPException(400, ex.getLocalizedMessage(), new Object[0]);
        }
    }
}
