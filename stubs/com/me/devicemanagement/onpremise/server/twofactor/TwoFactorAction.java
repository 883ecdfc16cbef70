package com.me.devicemanagement.onpremise.server.twofactor;

/**
 * Stand-in for TwoFactorAction of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class TwoFactorAction {
    public static Object getUserName(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
