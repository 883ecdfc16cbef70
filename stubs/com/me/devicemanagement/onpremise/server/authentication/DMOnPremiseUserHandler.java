package com.me.devicemanagement.onpremise.server.authentication;

/**
 * Stand-in for DMOnPremiseUserHandler of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DMOnPremiseUserHandler {
    public static void deleteDCUsersExceptCurrent(Long arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
