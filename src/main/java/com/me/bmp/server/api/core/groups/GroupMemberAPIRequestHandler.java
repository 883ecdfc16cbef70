/*
 * Maps GET, POST and DELETE on a group's members to getDevices, addDevices and deleteDevices of
 * one GroupFacade, each given the request as JSON from BSPAPIUtil. Each success returns status 200
 * with the facade result under RESPONSE. Each caught failure becomes an APIHTTPException with code
 * COM0004 and an empty argument array.
 */
package com.me.bmp.server.api.core.groups;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.group.GroupFacade;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberAPIRequestHandler extends ApiRequestHandler {

    /**
     * One facade per handler instance, shared by all three methods.
     */
    GroupFacade group = new GroupFacade();

    public GroupMemberAPIRequestHandler() {
    }

    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", group.getDevices(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        }
        catch (Exception ex) {
            throw new APIHTTPException("COM0004", new Object[0]);
        }
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_OK);
            responseJSON.put("RESPONSE", group.addDevices(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return responseJSON;
        } catch (JSONException ex) {
            throw new APIHTTPException("COM0004", new Object[0]);
        } catch (SyMException e) {
            throw new APIHTTPException("COM0004", new Object[0]);
        }
    }

    public Object doDelete(APIRequest apiRequest) throws APIHTTPException {
        try {
            JSONObject propsJSON = new JSONObject();
            propsJSON.put("status", HttpServletResponse.SC_OK);
            // Delete also answers 200 with the facade result under RESPONSE, not the bare 204 the
            // group handlers return.
            propsJSON.put("RESPONSE", group.deleteDevices(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));
            return propsJSON;
        } catch (Exception ex) {
            throw new APIHTTPException("COM0004", new Object[0]);
        }
    }
}
