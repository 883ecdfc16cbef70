package com.me.devicemanagement.framework.server.service;

/**
 * Stand-in for ServiceHandlerAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public interface ServiceHandlerAPI {
    void destroy();

    void initiate();
}
