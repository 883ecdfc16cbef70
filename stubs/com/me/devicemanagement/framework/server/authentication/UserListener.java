package com.me.devicemanagement.framework.server.authentication;

/**
 * Stand-in for UserListener of the host's device-management framework: told when a user is
 * added, modified or deleted.
 */
public interface UserListener {

    void userAdded(UserEvent userEvent);

    void userDeleted(UserEvent userEvent);

    void userModified(UserEvent userEvent);
}
