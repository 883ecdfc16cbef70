package com.adventnet.client.util.web;

/**
 * Stand-in for AuthImpl of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public class AuthImpl {
    public Boolean userExists(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
