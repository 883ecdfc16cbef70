/*
 * Handles the getting-started state of a user as JSON. setGettingStarted applies any flags present
 * in the request through GettingStartedUtil, then returns the same snapshot that getGettingStarted
 * builds. The public key constants are the JSON field names. Several of them differ from the
 * stored parameter names that GettingStartedUtil uses.
 */
package com.me.bmp.server.gettingstarted;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GettingStartedFacade {
	
	public static String gettingSTARTED="getting_started_close";
	public static String complianceVISITED="compliance_visited";
	public static String profileASSOCIATED="profile_associated";
	public static String demoHELPER="bsp_demo_helper_close";
	public static String demoHELPERCOUNT="bsp_demo_helper_count";
	public static String agentINSTALLHELPER="show_install_agent_help";
	GettingStartedUtil gettingStartedUtil = new GettingStartedUtil();

	/**
	 * "user_id" must be present, or getLong throws JSONException. optBoolean treats a missing or
	 * non-boolean flag as false, so only flags sent as true are applied.
	 */
	public JSONObject setGettingStarted(JSONObject jsonObject) throws JSONException {
		Long userId = jsonObject.getLong("user_id");
		if (jsonObject.optBoolean(gettingSTARTED)) {
			gettingStartedUtil.closeGettingStarted(userId);
		}
		if (jsonObject.optBoolean(complianceVISITED)) {
			gettingStartedUtil.setComplianceVisited(userId);
		}
		if(jsonObject.optBoolean(demoHELPER)) {
			gettingStartedUtil.closeDemoHelper(userId);
		}
		// Mere presence of the count key, whatever its value, increments the stored demo-helper
		// count once.
		if(jsonObject.has(demoHELPERCOUNT)) {
			gettingStartedUtil.vistedDemoHelper(userId);
		}
		if(jsonObject.has(agentINSTALLHELPER)) {
			// The install-agent flag stores the sent value, so it can switch the helper back on.
			// getBoolean throws JSONException unless the value is a boolean or the string "true"
			// or "false".
			gettingStartedUtil.setShowInstallAgent(userId,jsonObject.getBoolean(agentINSTALLHELPER));
		}
		return getGettingStarted(userId);
	}

	public JSONObject getGettingStarted(Long userID) throws JSONException {
		JSONObject response = new JSONObject();
		response.put(gettingSTARTED, gettingStartedUtil.isGettingStartedClosed(userID));
		response.put(complianceVISITED, gettingStartedUtil.isComplianceVisited(userID));
		response.put(demoHELPER,gettingStartedUtil.isDemoHelperClosed(userID));
		response.put(demoHELPERCOUNT,gettingStartedUtil.getVistedDemoHelper(userID));
		response.put(agentINSTALLHELPER, gettingStartedUtil.showAgentHelper(userID));
		try {
			// If reading the login count fails, the error is logged and "User_login_Count" is left
			// out of the response instead of failing the whole call.
			response.put("User_login_Count", SyMUtil.getUserParameter(userID, "User_Login_Count"));
		} catch (SyMException e) {
			Logger.getLogger("BMPConfigurationLogger").log(Level.SEVERE, "Exception in getting user login count", e);
		}
		// Unlike the other fields, this one does not depend on the user; it reports whether any
		// profile has been associated at all.
		response.put(profileASSOCIATED, gettingStartedUtil.isProfileAssociated());
		return response;
	}
}
