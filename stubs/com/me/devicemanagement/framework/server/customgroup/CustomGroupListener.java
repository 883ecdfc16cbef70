package com.me.devicemanagement.framework.server.customgroup;

/**
 * Stand-in for CustomGroupListener of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface CustomGroupListener {
    void customGroupAdded(CustomGroupEvent arg0);

    void customGroupDeleted(CustomGroupEvent arg0);

    void customGroupModified(CustomGroupEvent arg0);

    void groupDeleted(CustomGroupEvent arg0);

    void groupMemberAdded(CustomGroupEvent arg0);

    void groupMemberRemoved(CustomGroupEvent arg0);
}
