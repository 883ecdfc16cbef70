package com.me.devicemanagement.framework.server.authorization;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for RoleListenerHandler of the host's device-management framework: the listeners told
 * when roles are added, updated or deleted.
 */
public class RoleListenerHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final RoleListenerHandler INSTANCE = new RoleListenerHandler();

    private final List<RoleListener> listeners = new CopyOnWriteArrayList<>();

    public static RoleListenerHandler getInstance() {
        return INSTANCE;
    }

    public void addRoleListener(final RoleListener listener) {
        this.listeners.add(listener);
    }

    /** Tells each listener of the event through the given listener method. */
    public void invokeRoleListeners(final BiConsumer<RoleListener, RoleEvent> method, final RoleEvent event) {
        for (final RoleListener listener : this.listeners) {
            try {
                method.accept(listener, event);
            } catch (RuntimeException ex) {
                LOGGER.log(Level.WARNING, "Role listener failed", ex);
            }
        }
    }
}
