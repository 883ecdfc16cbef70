package com.adventnet.sym.server.nsclient;

/**
 * Stand-in for NSRequest of the host's server framework: a wake-up for the agent of one
 * computer, sent through the agents' notification server (NSClient).
 */
public class NSRequest {

    Long resourceId;
    String requestData;

    public NSRequest() {
    }

    /** The computer whose agent is woken, and the request the agent is handed. */
    public void createNSRequestData(Long resourceId, String requestData) {
        this.resourceId = resourceId;
        this.requestData = requestData;
    }
}
