package com.me.devicemanagement.framework.server.authentication;

/**
 * Stand-in for UserListenerHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class UserListenerHandler {
    public static UserListenerHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void invokeUsedAddedListeners(UserEvent arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void invokeuserDeletedListeners(UserEvent arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void invokeuserModifiedListeners(UserEvent arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
