/*
 * Contract for a callback that receives one compliance rule-status JSON update per call.
 */
package com.me.bmp.server.compliance.listener;

import org.json.JSONObject;

public interface ComplianceDataChangeListener
{
	public void processComplianceData(JSONObject ruleStatusData);
}
