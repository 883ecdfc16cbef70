package com.me.devicemanagement.framework.server.authorization;

/**
 * Stand-in for RoleListener of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface RoleListener {
    void roleAdded(RoleEvent arg0);

    void roleDeleted(RoleEvent arg0);

    void roleUpdated(RoleEvent arg0);
}
