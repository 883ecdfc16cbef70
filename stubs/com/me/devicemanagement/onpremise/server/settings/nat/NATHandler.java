package com.me.devicemanagement.onpremise.server.settings.nat;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for NATHandler of the host's on-premise server framework: tells the products' NAT
 * listeners (the classes of the plug-in nat.listener, comma-separated) that the NAT
 * settings changed. A listener's failure is logged and the others are still told.
 */
public class NATHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final NATHandler INSTANCE = new NATHandler();

    public static NATHandler getInstance() {
        return INSTANCE;
    }

    public void invokeNATChangedListeners(final NATObject natObject) {
        final String classes = host.Plugins.className("nat.listener");
        if (classes == null) {
            return;
        }
        for (final String className : classes.split(",")) {
            if (className.trim().isEmpty()) {
                continue;
            }
            try {
                final NATListener listener = (NATListener) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                listener.natModified(natObject);
            } catch (ReflectiveOperationException | RuntimeException ex) {
                LOGGER.log(Level.WARNING, "NAT listener " + className + " failed", ex);
            }
        }
    }
}
