package com.me.devicemanagement.framework.server.factory;

import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.List;

/**
 * Stand-in for AuthUtilAccessAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class AuthUtilAccessAPI {
    public String getEncryptedPassword(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getLoginID() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getLoginName() throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<String> getRoles() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Long getUserID() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setUserCredential(Object arg0, String arg1, String arg2, Long arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
