package com.me.devicemanagement.framework.server.customgroup;

import java.util.HashMap;

/**
 * Stand-in for CustomGroupEvent of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CustomGroupEvent {
    public HashMap cgProperties;

    public Long customGroupID;

    public Object customerID;
}
