package com.adventnet.sym.server.agent.request;

/**
 * Stand-in for AgentRequestHandler of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class AgentRequestHandler {
    public static AgentRequestHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getNSPort() {
        throw new UnsupportedOperationException("not written yet");
    }
}
