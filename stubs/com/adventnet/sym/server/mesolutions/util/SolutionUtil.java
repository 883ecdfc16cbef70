package com.adventnet.sym.server.mesolutions.util;

import java.util.Properties;

/**
 * Stand-in for SolutionUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SolutionUtil {
    public static SolutionUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Properties getServerSettings(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
