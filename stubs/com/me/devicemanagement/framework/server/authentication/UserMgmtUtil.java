package com.me.devicemanagement.framework.server.authentication;

/**
 * Stand-in for UserMgmtUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class UserMgmtUtil {
    public static String getUserMgmtParameter(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
