package com.me.dc.server.addons.listener.handler;

/**
 * Stand-in for FreeAddOnListenerHandler of the host's add-on framework
 * (the host is not in this repository): the members the module calls.
 */
public class FreeAddOnListenerHandler {
    public static FreeAddOnListenerHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addFreeAddOnListener(com.me.bmp.server.addons.BSPApplicationAddOnHandler arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
