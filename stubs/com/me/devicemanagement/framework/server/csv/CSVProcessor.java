package com.me.devicemanagement.framework.server.csv;

import java.util.List;

/**
 * Stand-in for CSVProcessor of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CSVProcessor {
    public CSVProcessor() {
    }

    public static Object getFailedLabel(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getProcessedLabel(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getStatusLabel(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getTotalLabel(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object generateColumnDetailsJSON(int arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    protected org.json.simple.JSONObject generateTableDetails() throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    protected String getOperationLabel() {
        throw new UnsupportedOperationException("not written yet");
    }

    protected List<String> listMandatoryHeaders() throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }
}
