package com.adventnet.sym.server.nsclient;

/**
 * Stand-in for NSClient of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class NSClient {
    public NSClient() {
    }

    public NSResponse sendRequest(NSRequest arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setPort(Object arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
