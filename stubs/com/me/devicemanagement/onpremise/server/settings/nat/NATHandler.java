package com.me.devicemanagement.onpremise.server.settings.nat;

/**
 * Stand-in for NATHandler of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class NATHandler {
    public static NATHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void invokeNATChangedListeners(NATObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
