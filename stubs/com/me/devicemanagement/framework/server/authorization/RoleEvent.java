package com.me.devicemanagement.framework.server.authorization;

/**
 * Stand-in for RoleEvent of the host's device-management framework: a role was added, updated or
 * deleted (the module's listeners read nothing of it).
 */
public class RoleEvent {

}
