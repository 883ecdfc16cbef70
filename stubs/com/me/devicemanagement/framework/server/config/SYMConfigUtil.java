package com.me.devicemanagement.framework.server.config;

/**
 * Stand-in for SYMConfigUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SYMConfigUtil {
    public static void addorUpdateCollectionMetaData(Long arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("not written yet");
    }
}
