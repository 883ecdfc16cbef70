package com.adventnet.sym.server;

/**
 * Stand-in for SyMLogger of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SyMLogger {
    public static void error(java.util.logging.Logger arg0, String arg1, String arg2, String arg3, Exception arg4) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void info(java.util.logging.Logger arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
