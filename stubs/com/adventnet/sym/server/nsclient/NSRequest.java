package com.adventnet.sym.server.nsclient;

/**
 * Stand-in for NSRequest of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class NSRequest {
    public NSRequest() {
    }

    public void createNSRequestData(Long arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
