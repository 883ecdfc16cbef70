package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for CustomGroupUtil of the host's server framework: the listeners told when custom
 * groups and their members change.
 */
public class CustomGroupUtil {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final CustomGroupUtil INSTANCE = new CustomGroupUtil();

    private final List<CustomGroupListener> listeners = new CopyOnWriteArrayList<>();

    public static CustomGroupUtil getInstance() {
        return INSTANCE;
    }

    public void addCustomGroupListener(final CustomGroupListener listener) {
        this.listeners.add(listener);
    }

    /** Tells each listener of the event through the given listener method. */
    public void invokeListeners(final BiConsumer<CustomGroupListener, CustomGroupEvent> method, final CustomGroupEvent event) {
        for (final CustomGroupListener listener : this.listeners) {
            try {
                method.accept(listener, event);
            } catch (RuntimeException ex) {
                LOGGER.log(Level.WARNING, "Custom group listener failed", ex);
            }
        }
    }
}
