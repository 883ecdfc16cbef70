package com.me.devicemanagement.framework.server.csv;

/**
 * Stand-in for CSVTask of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CSVTask {
    public CSVTask() {
    }

    protected void performOperation(org.json.simple.JSONObject arg0) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    public long customerID;
}
