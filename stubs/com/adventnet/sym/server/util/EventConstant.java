package com.adventnet.sym.server.util;

/**
 * Stand-in for EventConstant of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class EventConstant {
    public EventConstant() {
    }
}
