/*
 * Handles evaluation tracking by returning an empty JSON object on every call, so no evaluator
 * details are reported through this handler.
 */
package com.me.bmp.server.metracker.common;

import com.me.devicemanagement.onpremise.server.metrack.EvaluationTrackHandler;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MEBMPEvaluationTrackerHandler implements EvaluationTrackHandler
{
	private static Logger logger = Logger.getLogger("BSPMETrackLog");		
	
	
	
	public JSONObject getEvaluatorInfoJSON()  throws JSONException, Exception {
		// A new object on each call, so a caller that adds to it does not affect later calls.
		JSONObject evaluatorJSON = new JSONObject();
		return evaluatorJSON;
	}
}
