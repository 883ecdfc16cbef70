package com.adventnet.sym.server.discovery;

import java.util.Hashtable;

/**
 * Stand-in for NWDiscoveryTaskExecutor of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class NWDiscoveryTaskExecutor {
    public static void executeTaskNow(Hashtable arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static boolean isUpdateInProgress(Integer arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
