package com.me.devicemanagement.framework.server.authorization;

/**
 * Stand-in for RoleEvent of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class RoleEvent {

}
