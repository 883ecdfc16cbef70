package com.adventnet.client.util.web;

/**
 * Stand-in for WebClientUtil of the host's table-view framework
 * (the host is not in this repository): the members the module calls.
 */
public class WebClientUtil {
    public static com.adventnet.client.util.web.AuthImpl getAuthImpl() {
        throw new UnsupportedOperationException("not written yet");
    }
}
