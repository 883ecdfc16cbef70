package com.me.devicemanagement.framework.server.admin;

/**
 * Stand-in for SoMEvent of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SoMEvent {
    public SoMEvent(Long arg0, Long arg1) {
    }
}
