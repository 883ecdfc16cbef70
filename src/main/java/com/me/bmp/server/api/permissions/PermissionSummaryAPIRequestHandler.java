/*
 * Answers a GET with the result of PermissionFacade.getDangerousPermissions for the request's
 * filters, under RESPONSE with status 200.
 */
package com.me.bmp.server.api.permissions;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.permissions.PermissionFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PermissionSummaryAPIRequestHandler extends ApiRequestHandler {

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", 200);
            // The filters come from msg_header.filters of the request's JSON form; if either
            // object is missing, getJSONObject throws and the client gets a 400.
            responseJSON.put("RESPONSE", new PermissionFacade().getDangerousPermissions(BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_header").getJSONObject("filters")));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch(Exception ex){
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
