/*
 * Calls each added listener in order, logging a listener's RuntimeException so the rest still run.
 */
package com.me.devicemanagement.framework.server.license;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for LicenseListenerHandler of the host's device-management framework: the listeners
 * told when the licence changes.
 */
public class LicenseListenerHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final LicenseListenerHandler INSTANCE = new LicenseListenerHandler();

    private final List<LicenseListener> listeners = new CopyOnWriteArrayList<>();

    public static LicenseListenerHandler getInstance() {
        return INSTANCE;
    }

    public void addLicenseListener(final LicenseListener listener) {
        this.listeners.add(listener);
    }

    public void invokeLicenseChangedListeners(final LicenseEvent event) {
        for (final LicenseListener listener : this.listeners) {
            try {
                listener.licenseChanged(event);
            } catch (RuntimeException ex) {
                LOGGER.log(Level.WARNING, "Licence listener failed", ex);
            }
        }
    }
}
