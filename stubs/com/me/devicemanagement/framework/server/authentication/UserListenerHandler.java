/*
 * One shared instance keeps listeners in a copy-on-write list and passes each event to them in the
 * order they were added; a listener added during a dispatch misses that event.
 */
package com.me.devicemanagement.framework.server.authentication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for UserListenerHandler of the host's device-management framework: the listeners told
 * when users are added, modified or deleted. A failing listener is logged; the others are still
 * told.
 */
public class UserListenerHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final UserListenerHandler INSTANCE = new UserListenerHandler();

    private final List<UserListener> listeners = new CopyOnWriteArrayList<>();

    public static UserListenerHandler getInstance() {
        return INSTANCE;
    }

    public void addUserListener(final UserListener listener) {
        this.listeners.add(listener);
    }

    public void invokeUsedAddedListeners(final UserEvent userEvent) {
        this.invoke(UserListener::userAdded, userEvent);
    }

    public void invokeuserDeletedListeners(final UserEvent userEvent) {
        this.invoke(UserListener::userDeleted, userEvent);
    }

    public void invokeuserModifiedListeners(final UserEvent userEvent) {
        this.invoke(UserListener::userModified, userEvent);
    }

    private void invoke(final BiConsumer<UserListener, UserEvent> method, final UserEvent userEvent) {
        LOGGER.log(Level.FINE, "User event of login {0}", userEvent.loginID);
        for (final UserListener listener : this.listeners) {
            try {
                method.accept(listener, userEvent);
            } catch (RuntimeException ex) {
                LOGGER.log(Level.WARNING, "User listener failed", ex);
            }
        }
    }
}
