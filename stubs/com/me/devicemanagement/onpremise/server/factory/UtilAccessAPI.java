package com.me.devicemanagement.onpremise.server.factory;

/**
 * Stand-in for UtilAccessAPI of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class UtilAccessAPI {
    public Object getServerURL() {
        throw new UnsupportedOperationException("not written yet");
    }
}
