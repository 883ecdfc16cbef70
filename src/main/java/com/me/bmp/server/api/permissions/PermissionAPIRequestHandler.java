/*
 * Answers a GET by passing the request's parameter list to
 * PermissionFacade.getExtensionPermissions and returning the result under RESPONSE with status
 * 200. HttpException passes through unchanged; any other failure becomes a 400 with no message.
 */
package com.me.bmp.server.api.permissions;

import com.me.bmp.server.permissions.PermissionFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PermissionAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", new PermissionFacade().getExtensionPermissions(apiRequest.getParameterList()));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch(Exception ex){
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
