package com.me.devicemanagement.framework.server.customgroup;

import java.util.HashMap;

/**
 * Stand-in for CustomGroupEvent of the host's device-management framework: what the custom group
 * listeners are told of a change: the group, its customer, and properties (the group's details,
 * and on a modification the members added, "newlyAddedResources", and removed,
 * "removedResources", as Long[]).
 */
public class CustomGroupEvent {
    public HashMap cgProperties;

    public Long customGroupID;

    public Object customerID;
}
