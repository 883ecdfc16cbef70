package com.me.devicemanagement.framework.server.api;

/**
 * Stand-in for EvaluatorAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class EvaluatorAPI {
    public void addOrIncrementClickCountForTrialUsers(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getJSONFromFileForModule(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
