package com.adventnet.sym.server.agent;

import java.util.Properties;

/**
 * Stand-in for AgentStatusUpdator of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class AgentStatusUpdator {
    public static AgentStatusUpdator getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateAgentStatus(Properties arg0, Object arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
