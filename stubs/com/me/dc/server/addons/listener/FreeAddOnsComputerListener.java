package com.me.dc.server.addons.listener;

/**
 * Stand-in for FreeAddOnsComputerListener of the host's add-on framework
 * (the host is not in this repository): the members the module calls.
 */
public interface FreeAddOnsComputerListener {
    void computersModified(Long[] arg0);
}
