/*
 * Accepts a POST that queues an agent log upload through the BMPInvCommandHandler singleton,
 * passing it the full request JSON. It replies with status 204.
 */
package com.me.bmp.server.api.agent.logs;

import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.bmp.server.command.BMPInvCommandHandler;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class AgentLogUploaderAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            // The reply is built first but returned only after the upload call finishes without
            // throwing.
            responseJSON.put("status", 204);

            BMPInvCommandHandler.getInstance().addUploadAgentLogs(BSPAPIUtil.getInstance().toJSONObject(apiRequest));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any failure other than an HttpException is reported as 400 with no message.
            throw new HttpException(400, null);
        }

    }   
}
