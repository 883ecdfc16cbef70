package com.adventnet.sym.server.discovery;

import java.util.List;

/**
 * Stand-in for NetworkResourceFinder of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class NetworkResourceFinder {
    public static NetworkResourceFinder getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getComputers(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
