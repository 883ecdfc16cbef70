package com.adventnet.client.util.web;

/**
 * Stand-in for WebClientUtil of the host's web client (the host is not in this repository): hands
 * out the authorization helper.
 */
public class WebClientUtil {

    private static final AuthImpl AUTH = new AuthImpl();

    public static AuthImpl getAuthImpl() {
        return AUTH;
    }
}
