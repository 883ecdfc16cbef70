package com.adventnet.sym.server.agent;

/**
 * Stand-in for AgentUtil of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class AgentUtil {
    public AgentUtil() {
    }

    public void updateComponentSettings(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
