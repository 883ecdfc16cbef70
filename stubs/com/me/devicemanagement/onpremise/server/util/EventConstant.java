package com.me.devicemanagement.onpremise.server.util;

/**
 * Stand-in for EventConstant of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class EventConstant {
    public static final String DC_SYSTEM_USER = "DC-SYSTEM-USER";
}
