package com.me.devicemanagement.onpremise.server.authentication;

import org.json.JSONObject;

/**
 * Stand-in for DMOnPremiseUserUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DMOnPremiseUserUtil {
    public static Object addOrUpdatePasswordPolicy(JSONObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getPasswordPolicyDetails() {
        throw new UnsupportedOperationException("not written yet");
    }
}
