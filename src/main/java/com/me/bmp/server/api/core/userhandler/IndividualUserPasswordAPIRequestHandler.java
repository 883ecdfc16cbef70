/*
 * Changes the password of the user named by user_id in the request's resource_identifier. The
 * client's msg_body is extended with that id as login_id and passed to changeUserPassword on the
 * user facade. Its result is returned under RESPONSE with status 200.
 */
package com.me.bmp.server.api.core.userhandler;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.userhandler.UserHandlerFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class IndividualUserPasswordAPIRequestHandler extends ApiRequestHandler {

    public UserHandlerFacade userHandler = new UserHandlerFacade();

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseDetails = new JSONObject();
            {
                JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
                Long loginId = requestJSON.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("user_id");
                JSONObject msgBody = requestJSON.getJSONObject("msg_body");
                msgBody.put("login_id", loginId);
                // The 200 status is written only after the header and body have been read, so a
                // malformed request fails before any status is set.
                responseDetails.put("status", 200);
                JSONObject responseJSON = userHandler.changeUserPassword(msgBody);
                responseDetails.put("RESPONSE", responseJSON);
            }
            return responseDetails;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new APIHTTPException(400, null, new Object[0]);
        }
    }
}
