package com.adventnet.sym.server.nsclient;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for NSClient of the host's server framework: the client of the agents' notification
 * server, a server that is not here. Each wake-up it is asked to send is recorded in the host's
 * table AgentNotification (computer, port, request, time), where a test or a tool finds it, and is
 * answered as taken (status 0); one that cannot be recorded is answered as not taken (1).
 */
public class NSClient {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    private Integer port;

    public NSClient() {
    }

    public NSResponse sendRequest(NSRequest request) {
        final NSResponse response = new NSResponse();
        try {
            host.Sql.update("INSERT INTO AgentNotification (RESOURCE_ID, NS_PORT, REQUEST_DATA, SENT_TIME) VALUES (?, ?, ?, ?)",
                    request.resourceId, this.port, request.requestData, System.currentTimeMillis());
            response.setResponseStatus(request.resourceId, 0);
            LOGGER.log(Level.INFO, "Wake-up for the agent of computer {0}: {1}", new Object[]{request.resourceId, request.requestData});
        } catch (RuntimeException ex) {
            LOGGER.log(Level.WARNING, "Wake-up for the agent of computer " + request.resourceId + " not sent", ex);
            response.setResponseStatus(request.resourceId, 1);
        }
        return response;
    }

    /** The notification server's port (a number or its text). */
    public void setPort(Object port) {
        this.port = port == null ? null : Integer.valueOf(String.valueOf(port).trim());
    }
}
