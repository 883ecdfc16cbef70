package com.me.devicemanagement.framework.server.factory;

/**
 * Stand-in for MailSettingAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class MailSettingAPI {
    public boolean isMailServerConfigured() {
        throw new UnsupportedOperationException("not written yet");
    }
}
