package com.me.devicemanagement.framework.webclient.message;

import com.me.devicemanagement.framework.server.exception.SyMException;

/**
 * Stand-in for MessageProvider of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class MessageProvider {
    public static MessageProvider getInstance() throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }

    public void hideMessage(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void unhideMessage(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
