package com.me.devicemanagement.onpremise.webclient.support;

/**
 * Stand-in for SupportAction of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SupportAction {
    public static String getServerHostedAt() {
        throw new UnsupportedOperationException("not written yet");
    }
}
