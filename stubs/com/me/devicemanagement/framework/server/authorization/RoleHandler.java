package com.me.devicemanagement.framework.server.authorization;

/**
 * Stand-in for RoleHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class RoleHandler {
    public RoleHandler() {
    }

    public String addRole(String arg0, String arg1, String arg2, String[] arg3) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String modifyRole(String arg0, String arg1, String arg2, String arg3, String[] arg4) {
        throw new UnsupportedOperationException("not written yet");
    }
}
