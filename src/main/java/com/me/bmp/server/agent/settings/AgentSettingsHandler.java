/*
 * Maps user-facing agent-setting keys onto stored SyM parameters in both directions, writing them
 * on update and reading them back as a JSON object.
 */
package com.me.bmp.server.agent.settings;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentSettingsHandler {

    public static void updateAgentSettings(JSONObject user) {
        // Any key absent from the input is written as "1" rather than left unchanged, so a partial
        // update resets the missing settings.
        SyMUtil.updateSyMParameter("DisableNtfsAccessTime", user.optString("ntfs_disable","1"));
        SyMUtil.updateSyMParameter("DisableAgentUninstallFrmCpl", user.optString("disable_agent_uninstall","1"));
        // The modify parameter takes its value from the same disable_agent_uninstall key as the
        // uninstall parameter, so the two are always set together.
        SyMUtil.updateSyMParameter("DisableAgentModifyFrmCpl", user.optString("disable_agent_uninstall","1"));
        SyMUtil.updateSyMParameter("DisableAgentStopService",user.optString("disable_agent_stop_service","1"));

    }

    /**
     * Only three keys are returned; the modify parameter is not reported, since its value follows
     * disable_agent_uninstall.
     */
    public static JSONObject getAgentSettings() throws JSONException {
        JSONObject response = new JSONObject();
        response.put("ntfs_disable", SyMUtil.getSyMParameter("DisableNtfsAccessTime"));
        response.put("disable_agent_uninstall", SyMUtil.getSyMParameter("DisableAgentUninstallFrmCpl"));
        response.put("disable_agent_stop_service", SyMUtil.getSyMParameter("DisableAgentStopService"));
        return response;
    }
}
