/*
 * Handles agent-settings requests. An update converts the request's msg_body to user form and
 * stores it through AgentSettingsHandler. It then has AgentSettingsListener queue a settings
 * command for each managed resource. A read returns the stored values.
 */
package com.me.bmp.server.agent.settings;

import com.me.mdm.api.APIUtil;

import org.json.JSONObject;

public class AgentSettingsFacade {

    public void updateAgentSettings(JSONObject request) throws Exception {

        JSONObject msgBody = request.getJSONObject("msg_body");
        msgBody = new APIUtil().wrapServerJSONToUserJSON(msgBody);
        AgentSettingsHandler.updateAgentSettings(msgBody);
        AgentSettingsListener agentsettingsListener = new AgentSettingsListener();
        // The notification runs only after the parameters are stored, so the queued commands go
        // out after the new values are saved.
        agentsettingsListener.settingschanged();
    }

    public JSONObject getAgentSettings(JSONObject request) throws Exception {

        JSONObject response;
        response = AgentSettingsHandler.getAgentSettings();
        return response;
    }

}
