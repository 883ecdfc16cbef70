package com.me.devicemanagement.framework.server.admin;

import com.me.devicemanagement.framework.server.exception.SyMException;

/**
 * Stand-in for AuthenticationKeyHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class AuthenticationKeyHandler {
    public AuthenticationKeyHandler() {
    }

    public String getDecryptedAuthToken(String arg0, Integer arg1) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getEncryptedAuthToken(String arg0, Integer arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
