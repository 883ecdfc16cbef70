/*
 * Handles one user, named by user_id in the resource_identifier of the request header. PUT updates
 * that user, GET reads it and DELETE removes it, each through the user facade. Each method
 * converts the request to JSON, reads the id, builds a body for the facade and, where the facade
 * returns something, wraps it under RESPONSE.
 */
package com.me.bmp.server.api.core.userhandler;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.userhandler.UserHandlerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualUserAPIRequestHandler extends ApiRequestHandler {

    public UserHandlerFacade userHandler = new UserHandlerFacade();

    public Object doPut(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject response = new JSONObject();
            response.put("status", 200);
            {
                JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
                // optLong yields 0 when user_id is absent or not numeric, so such a request
                // reaches the facade with login id 0. A missing msg_header or resource_identifier
                // throws instead and ends as a 400.
                Long loginId = requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("user_id");
                JSONObject msgBody = requestJSON.getJSONObject("msg_body");
                msgBody.put("login_id", loginId);
                // login_id and is_update=true are the only fields added to the client's body. The
                // collection POST calls the same createOrModifyBMPUser without either of them.
                msgBody.put("is_update", true);
                JSONObject responseJSON = userHandler.createOrModifyBMPUser(msgBody);
                response.put("RESPONSE", responseJSON);
            }
            return response;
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
                JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
                Long loginId = requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("user_id");
                JSONObject msgBody = new JSONObject();
                msgBody.put("login_id", loginId);
                JSONObject responseJSON = userHandler.getUserDetails(msgBody);
                response.put("RESPONSE", responseJSON);
            }
            return response;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject response = new JSONObject();
            response.put("status", 204);
            {
                JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
                Long loginId = requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("user_id");
                JSONObject msgBody = new JSONObject();
                // The id is given to deleteUser under the key loginID, not the login_id used by
                // PUT and GET.
                msgBody.put("loginID", loginId);
                userHandler.deleteUser(msgBody);
            }
            return response;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(400, null);
        }
    }
}
