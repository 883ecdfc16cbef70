package com.me.devicemanagement.onpremise.server.service;

/**
 * Stand-in for DCServerBuildHistoryProvider of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCServerBuildHistoryProvider {
    public static DCServerBuildHistoryProvider getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateDCServerShutdown() {
        throw new UnsupportedOperationException("not written yet");
    }
}
