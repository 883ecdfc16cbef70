package com.me.devicemanagement.framework.webclient.reports;

/**
 * Stand-in for ReportsProductInvoker of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class ReportsProductInvoker {
    public ReportsProductInvoker() {
    }
}
