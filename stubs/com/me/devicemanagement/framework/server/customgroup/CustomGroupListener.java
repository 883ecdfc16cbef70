package com.me.devicemanagement.framework.server.customgroup;

/**
 * Stand-in for CustomGroupListener of the host's device-management framework: told of custom group
 * changes by the host's custom group handler (listeners are kept by the host's
 * com.adventnet.sym.server.admin.CustomGroupUtil).
 */
public interface CustomGroupListener {
    void customGroupAdded(CustomGroupEvent arg0);

    void customGroupDeleted(CustomGroupEvent arg0);

    void customGroupModified(CustomGroupEvent arg0);

    void groupDeleted(CustomGroupEvent arg0);

    void groupMemberAdded(CustomGroupEvent arg0);

    void groupMemberRemoved(CustomGroupEvent arg0);
}
