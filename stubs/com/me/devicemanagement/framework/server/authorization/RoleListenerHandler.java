package com.me.devicemanagement.framework.server.authorization;

/**
 * Stand-in for RoleListenerHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class RoleListenerHandler {
    public static RoleListenerHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addRoleListener(com.me.bmp.server.rolehandling.RoleChangeMETrackListener arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
