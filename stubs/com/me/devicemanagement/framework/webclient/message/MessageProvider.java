package com.me.devicemanagement.framework.webclient.message;

import com.me.devicemanagement.framework.server.exception.SyMException;

import host.Parameters;

/**
 * Stand-in for MessageProvider of the host's device-management framework: whether each of the
 * console's notice messages (by name, e.g. REQUIRED_SERVICE_RESTART) is shown, kept as the SyM
 * parameter MessageStatus_&lt;name&gt; ("shown" or "hidden").
 */
public class MessageProvider {

    private static final MessageProvider INSTANCE = new MessageProvider();

    public static MessageProvider getInstance() throws SyMException {
        return INSTANCE;
    }

    public void hideMessage(final String name) {
        Parameters.set("MessageStatus_" + name, "hidden");
    }

    public void unhideMessage(final String name) {
        Parameters.set("MessageStatus_" + name, "shown");
    }
}
