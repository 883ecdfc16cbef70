package com.me.devicemanagement.onpremise.server.metrack;

import org.json.JSONObject;

/**
 * Stand-in for EvaluationTrackHandler of the host's on-premise server framework: a product's
 * details of an evaluation, uploaded with the usage data.
 */
public interface EvaluationTrackHandler {

    JSONObject getEvaluatorInfoJSON() throws Exception;
}
