package com.me.devicemanagement.framework.server.authentication;

/**
 * Stand-in for DCUserConstants of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCUserConstants {
    public static final int HIDDEN_ROLE = 2;

    public static final int VISIBLE_ROLE = 1;
}
