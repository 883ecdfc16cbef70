package com.adventnet.sym.server.agent.request;

/**
 * Stand-in for AgentRequestHandler of the host's server framework: the port of the agents'
 * notification server, the setting ns.port of the host (conf/host.properties).
 */
public class AgentRequestHandler {

    private static final AgentRequestHandler INSTANCE = new AgentRequestHandler();

    public static AgentRequestHandler getInstance() {
        return INSTANCE;
    }

    /** The notification server's port as a number; null when the setting is not made. */
    public Object getNSPort() {
        final String port = host.Main.getInstance().getSetting("ns.port");
        return port == null ? null : Integer.valueOf(port.trim());
    }
}
