package com.me.devicemanagement.framework.server.customer;

/**
 * Stand-in for CustomerInfoThreadLocal of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CustomerInfoThreadLocal {
    public static void setSkipCustomerFilter(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
