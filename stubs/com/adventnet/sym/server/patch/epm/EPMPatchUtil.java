package com.adventnet.sym.server.patch.epm;

/**
 * Stand-in for EPMPatchUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class EPMPatchUtil {
    public static EPMPatchUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addOrUpdateServerApplications() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeValNotRequiredPatches() {
        throw new UnsupportedOperationException("not written yet");
    }
}
