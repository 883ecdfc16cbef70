package com.adventnet.sym.server.patch.epm;

/**
 * Stand-in for EPMDataProvider of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class EPMDataProvider {
    public static EPMDataProvider getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getPatchDetailsMaxQuery() {
        throw new UnsupportedOperationException("not written yet");
    }
}
