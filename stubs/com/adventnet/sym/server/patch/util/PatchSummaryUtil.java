package com.adventnet.sym.server.patch.util;

/**
 * Stand-in for PatchSummaryUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class PatchSummaryUtil {
    public static PatchSummaryUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getPrevSyncTime() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateDiffSettings(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
