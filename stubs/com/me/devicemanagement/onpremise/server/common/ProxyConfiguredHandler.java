package com.me.devicemanagement.onpremise.server.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for ProxyConfiguredHandler of the host's on-premise framework: the listeners told
 * after the proxy settings are saved.
 */
public class ProxyConfiguredHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final ProxyConfiguredHandler INSTANCE = new ProxyConfiguredHandler();

    private final List<ProxyConfiguredListener> listeners = new CopyOnWriteArrayList<>();

    public static ProxyConfiguredHandler getInstance() {
        return INSTANCE;
    }

    public void addProxyConfiguredListener(final ProxyConfiguredListener listener) {
        this.listeners.add(listener);
    }

    /** Tells each listener; a listener's failure is logged and the others are still told. */
    public void invokeProxyConfiguredListeners() {
        for (final ProxyConfiguredListener listener : this.listeners) {
            try {
                listener.proxyConfigured();
            } catch (RuntimeException ex) {
                LOGGER.log(Level.WARNING, "Proxy listener failed", ex);
            }
        }
    }
}
