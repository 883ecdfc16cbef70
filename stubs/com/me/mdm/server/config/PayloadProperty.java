package com.me.mdm.server.config;

/**
 * Stand-in for PayloadProperty of the host's API and management framework
 * (the host is not in this repository): the members the module calls.
 */
public class PayloadProperty {
    public PayloadProperty() {
    }

    public String name;

    public Object value;
}
