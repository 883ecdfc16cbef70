package com.me.devicemanagement.framework.server.csv;

import java.io.InputStream;

/**
 * Stand-in for CSVImportStatusHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CSVImportStatusHandler {
    public static CSVImportStatusHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void processCSVFile(InputStream arg0, org.json.simple.JSONObject arg1, Long arg2, String arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
