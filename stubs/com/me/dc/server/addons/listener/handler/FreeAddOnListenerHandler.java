package com.me.dc.server.addons.listener.handler;

import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for FreeAddOnListenerHandler of the host's add-on framework: the listeners of the
 * free add-on computers.
 */
public class FreeAddOnListenerHandler {

    private static final FreeAddOnListenerHandler INSTANCE = new FreeAddOnListenerHandler();

    private final List<FreeAddOnsComputerListener> listeners = new CopyOnWriteArrayList<>();

    public static FreeAddOnListenerHandler getInstance() {
        return INSTANCE;
    }

    public void addFreeAddOnListener(final FreeAddOnsComputerListener listener) {
        this.listeners.add(listener);
    }

    public List<FreeAddOnsComputerListener> getListeners() {
        return this.listeners;
    }
}
