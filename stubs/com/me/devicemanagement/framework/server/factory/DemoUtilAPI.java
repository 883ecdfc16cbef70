package com.me.devicemanagement.framework.server.factory;

/**
 * Stand-in for DemoUtilAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DemoUtilAPI {
    public boolean isDemoMode() {
        throw new UnsupportedOperationException("not written yet");
    }
}
