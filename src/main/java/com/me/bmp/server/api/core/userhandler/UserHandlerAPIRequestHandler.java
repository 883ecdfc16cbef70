/*
 * Serves the user collection. POST hands the client's msg_body to createOrModifyBMPUser, and GET
 * returns the facade's user list. Both wrap the facade result under RESPONSE with status 200.
 */
package com.me.bmp.server.api.core.userhandler;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.userhandler.UserHandlerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class UserHandlerAPIRequestHandler extends ApiRequestHandler {

    public UserHandlerFacade userHandler = new UserHandlerFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseDetails = new JSONObject();
            responseDetails.put("status", 200);
            {
                JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
                // No login_id or is_update is added here, unlike the individual-user PUT, so the
                // body goes to the facade exactly as the client sent it.
                JSONObject responseJSON = userHandler.createOrModifyBMPUser(requestJSON.getJSONObject("msg_body"));
                responseDetails.put("RESPONSE", responseJSON);
            }
            return responseDetails;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject response = new JSONObject();
            response.put("status", 200);
            {
                // GET never reads the request, so query parameters have no effect. Every call asks
                // the facade for users with the same argument, true.
                JSONObject responseJSON = userHandler.getUsers(true);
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
