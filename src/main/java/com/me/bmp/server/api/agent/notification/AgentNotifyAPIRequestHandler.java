/*
 * Accepts a POST that pushes a notification to agents. It reads the "msg_body" object from the
 * request JSON, copies the command and the resource IDs into a Properties object, and hands that
 * to the NotificationHandler singleton. The reply carries status 204.
 */
package com.me.bmp.server.api.agent.notification;

import com.me.bmp.server.agent.notificationserver.NotificationHandler;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.util.JSONUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.http.HttpException;

import java.util.Properties;

import org.json.JSONObject;

public class AgentNotifyAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 204);

            // getJSONObject throws when "msg_body" is absent; that exception ends in the generic
            // catch below.
            JSONObject requestJSON = BSPAPIUtil.getInstance().toJSONObject(apiRequest).getJSONObject("msg_body");

            Properties prop = new Properties();
            // Falls back to "scan" when COMMAND is missing. For example, {"RESOURCE_IDS":[5]}
            // sends command "scan" for resource 5.
            prop.put("command", requestJSON.optString("COMMAND", "scan"));
            // RESOURCE_IDS is required. getJSONArray throws if it is absent, and the JSON array is
            // converted to a list of longs before it is stored.
            prop.put("resource_id", JSONUtil.getInstance().convertLongJSONArrayTOList(requestJSON.getJSONArray("RESOURCE_IDS")));
            NotificationHandler.getInstance().sendNotification(prop);

            return responseJSON;
        } catch (APIHTTPException ex) {
            throw ex;
        } catch (Exception ex) {
            // Every other exception, including a malformed msg_body, is replaced by an
            // APIHTTPException with code COM0014.
            throw new APIHTTPException("COM0014");
        }
    }
}
