package com.me.devicemanagement.framework.server.factory;

import java.util.Properties;

/**
 * Stand-in for ServerSettingsAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ServerSettingsAPI {
    public Properties getNATConfigurationProperties() {
        throw new UnsupportedOperationException("not written yet");
    }
}
