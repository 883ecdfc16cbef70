/*
 * Serves the group collection: GET lists groups, POST creates one and DELETE removes groups, all
 * through one shared GroupFacade. GET builds its input from the parameter map plus the request
 * URL. POST and DELETE pass the request as JSON from BSPAPIUtil. APIHTTPException and
 * HttpException are rethrown unchanged, and any other exception becomes a 400 with no message.
 */
package com.me.bmp.server.api.core.groups;

import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.group.GroupFacade;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class GroupsAPIRequestHandler extends ApiRequestHandler {
    GroupFacade group = new GroupFacade();

    public GroupsAPIRequestHandler() {
    }

    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            // The parameter map gets request_url, read from msg_header in the request's JSON form,
            // so getGroups receives it alongside the query parameters. If msg_header or
            // request_url is missing, org.json throws JSONException, which ends in a 400.
            HashMap request = apiRequest.getParameterList();
            request.put("request_url", apiRequest.toJSONObject().getJSONObject("msg_header").get("request_url"));
            responseJSON.put("RESPONSE", group.getGroups(request));
            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", group.addGroup(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            group.deleteGroups(BSPAPIUtil.getInstance().toJSONObject(apiRequest));
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception e) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
        // This is reached only when deleteGroups returns normally, and the reply carries status
        // 204 with no RESPONSE.
        return JSONUtil.toJSON("status", HttpServletResponse.SC_NO_CONTENT);
    }
}
