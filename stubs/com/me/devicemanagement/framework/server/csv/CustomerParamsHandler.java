package com.me.devicemanagement.framework.server.csv;

/**
 * Stand-in for CustomerParamsHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CustomerParamsHandler {
    public static CustomerParamsHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateParameter(Object arg0, String arg1, long arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateParameters(org.json.simple.JSONObject arg0, long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getParameterValue(Object arg0, long arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
