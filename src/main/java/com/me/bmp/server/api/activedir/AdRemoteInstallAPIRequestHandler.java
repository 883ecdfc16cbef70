/*
 * Handles remote install and removal of the agent for Active Directory devices. Both methods
 * resolve a device list from the request: a single device_id from msg_header.resource_identifier
 * when present, otherwise the DEVICE_IDS array in msg_body. POST adds install flags and the login
 * name and passes the body to AdHandler. DELETE queues uninstall commands through
 * BMPCommandRepository. Any failure other than HttpException becomes a 400 with no message.
 */
package com.me.bmp.server.api.activedir;

import com.me.bmp.agent.handlers.AdHandler;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.command.BMPCommandRepository;
import com.me.bmp.util.JSONUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRemoteInstallAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            // The status is 204 even though a RESPONSE body is attached.
            responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
            JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            JSONObject msgBody = request.optJSONObject("msg_body");
            // A missing msg_body is replaced with an empty object so the INSTALL flag and device
            // list can still be added.
            if(msgBody==null){
                msgBody= new JSONObject();
            }
            msgBody.put("INSTALL", true);
            // optLong yields -1 when device_id is absent. For example, {"device_id":42} gives the
            // list [42], while an absent id falls through to DEVICE_IDS.
            Long device_id= request.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("device_id", -1);
            List deviceList=new ArrayList();
            if(device_id!=null && device_id!=-1){
                deviceList.add(device_id);
            }else{
                // This branch reads msg_body with getJSONObject, so a request with neither
                // device_id nor msg_body.DEVICE_IDS throws and becomes a 400.
                deviceList = JSONUtil.getInstance().convertJSONArrayTOList(request.getJSONObject("msg_body").getJSONArray("DEVICE_IDS"));
            }
            
            msgBody.put("device_list", deviceList);
            // user_name is required in msg_header.filters; without it getString throws and the
            // request returns 400.
            msgBody.put("LOGIN_NAME", request.getJSONObject("msg_header").getJSONObject("filters").getString("user_name"));
            responseJSON.put("RESPONSE", new AdHandler().remoteInstallOrRemoveAgent(msgBody));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
    
    /**
     * Uses the same device resolution as doPost but queues uninstall commands instead of calling
     * AdHandler.
     */
    public Object doDelete(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("status", HttpServletResponse.SC_NO_CONTENT);
            JSONObject request = BSPAPIUtil.getInstance().toJSONObject(apiRequest);
            request.optJSONObject("msg_body");
           
            Long device_id= request.getJSONObject("msg_header").getJSONObject("resource_identifier").optLong("device_id", -1);
            List deviceList=new ArrayList();
            if(device_id!=null && device_id!=-1){
                deviceList.add(device_id);
            }else{
                deviceList = JSONUtil.getInstance().convertJSONArrayTOList(request.getJSONObject("msg_body").getJSONArray("DEVICE_IDS"));
            }
            
            // The resolved list is wrapped in a JSONArray because that is the form
            // addUninstallAgentCommand takes.
            new BMPCommandRepository().addUninstallAgentCommand(new JSONArray(deviceList));
            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, null);
        }
    }
}
