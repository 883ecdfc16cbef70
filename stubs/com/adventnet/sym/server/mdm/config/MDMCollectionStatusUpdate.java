package com.adventnet.sym.server.mdm.config;

import java.util.List;

/**
 * Stand-in for MDMCollectionStatusUpdate of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class MDMCollectionStatusUpdate {
    public static MDMCollectionStatusUpdate getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateCollnToResErrorCode(long arg0, long arg1, Integer arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateCollnToResourcesRow(List arg0, Long arg1, int arg2, String arg3) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateMdmConfigStatus(Long arg0, String arg1, int arg2, String arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
