package com.me.devicemanagement.framework.webclient.common;

/**
 * Stand-in for ProductUrlLoader of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ProductUrlLoader {
    public static ProductUrlLoader getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getValue(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
