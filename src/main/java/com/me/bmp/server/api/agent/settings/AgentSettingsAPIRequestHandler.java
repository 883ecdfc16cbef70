/*
 * Exposes agent settings. POST passes the whole request JSON to
 * AgentSettingsFacade.updateAgentSettings and replies 204. GET returns whatever getAgentSettings
 * produces under "RESPONSE" with status 200. Each call creates its own facade instance, so nothing
 * is shared between requests.
 */
package com.me.bmp.server.api.agent.settings;

import com.me.bmp.server.agent.settings.AgentSettingsFacade;
import com.me.bmp.server.api.util.BSPAPIUtil;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.http.HttpException;

import org.json.JSONObject;

public class AgentSettingsAPIRequestHandler extends ApiRequestHandler {

    @Override
    public Object doPost(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 204);

            // The reply is returned only if this update completes. An exception here turns into
            // the error mapping below.
            new AgentSettingsFacade().updateAgentSettings(BSPAPIUtil.getInstance().toJSONObject(apiRequest));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any exception other than an HttpException becomes a 400 with no message.
            throw new HttpException(400, null);
        }

    }

    /**
     * Builds the reply in the same shape as doPost, but puts the facade result under "RESPONSE"
     * with status 200.
     */
    public Object doGet(APIRequest apiRequest) throws HttpException {
        try {
            JSONObject responseJSON = new JSONObject();

            responseJSON.put("status", 200);
            responseJSON.put("RESPONSE", new AgentSettingsFacade().getAgentSettings(BSPAPIUtil.getInstance().toJSONObject(apiRequest)));

            return responseJSON;
        } catch (HttpException ex) {
            throw ex;
        } catch (Exception ex) {
            // This method uses the same 400 mapping as doPost for failures other than an
            // HttpException.
            throw new HttpException(400, null);
        }
    }

}
