package com.me.devicemanagement.framework.server.admin;

/**
 * Stand-in for SoMEvent of the host's device-management framework: a change of one computer in
 * the scope of management, told to the host's scope-of-management listeners.
 */
public class SoMEvent {

    public final Long resourceID;
    public final Long customerID;

    public SoMEvent(Long resourceID, Long customerID) {
        this.resourceID = resourceID;
        this.customerID = customerID;
    }
}
