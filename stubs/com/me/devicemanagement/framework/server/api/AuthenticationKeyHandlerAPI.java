package com.me.devicemanagement.framework.server.api;

/**
 * Stand-in for AuthenticationKeyHandlerAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface AuthenticationKeyHandlerAPI {

}
