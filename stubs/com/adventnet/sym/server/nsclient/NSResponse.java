package com.adventnet.sym.server.nsclient;

/**
 * Stand-in for NSResponse of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class NSResponse {
    public int getResponseStatus(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
