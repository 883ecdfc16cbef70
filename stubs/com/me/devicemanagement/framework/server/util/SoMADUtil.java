package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for SoMADUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SoMADUtil {
    public static SoMADUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getManagedDomain(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
