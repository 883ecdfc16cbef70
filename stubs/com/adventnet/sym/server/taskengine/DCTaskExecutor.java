package com.adventnet.sym.server.taskengine;

import java.util.Properties;

/**
 * Stand-in for DCTaskExecutor of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCTaskExecutor {
    public DCTaskExecutor() {
    }

    public Object executeNow(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
