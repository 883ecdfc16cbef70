package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Criteria;

/**
 * Stand-in for PatchUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class PatchUtil {
    public static void addOrUpdateVulDBRemarksHash(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static PatchUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void initiateVulDBRemarks() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void updateCrawlerParam(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteAllTablesInModule(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deletePatchReportParam(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deletePlatformCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteSeverityCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteTypeCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getMaxOfValue(Object arg0, String arg1, String arg2, Criteria arg3) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getPatchReportParameter(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void resumePatchScanQueue() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updatePatchReportParameter(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
