package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for DCMetaDataUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCMetaDataUtil {
    public static com.me.devicemanagement.framework.server.util.DCMetaDataUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataDir() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getClientDataParentDir() {
        throw new UnsupportedOperationException("not written yet");
    }
}
