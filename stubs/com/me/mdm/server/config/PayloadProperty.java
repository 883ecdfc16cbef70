package com.me.mdm.server.config;

/**
 * Stand-in for PayloadProperty of the host's profile framework: one property of a payload form
 * (a column name and its value) as the form beans transform it before it is stored.
 */
public class PayloadProperty {
    public PayloadProperty() {
    }

    public String name;

    public Object value;
}
