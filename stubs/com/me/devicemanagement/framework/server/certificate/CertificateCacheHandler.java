package com.me.devicemanagement.framework.server.certificate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for CertificateCacheHandler of the host's device-management framework: the server's
 * certificate state flags (CERT_CHAIN_NOT_VERIFIED, SSL_CERTIFICATE_EXPIRED,
 * SSL_HOST_NAME_MISMATCH, ...) kept in memory for the console.
 */
public class CertificateCacheHandler {

    private static final CertificateCacheHandler INSTANCE = new CertificateCacheHandler();

    private final Map<Object, Object> flags = new ConcurrentHashMap<Object, Object>();

    public static CertificateCacheHandler getInstance() {
        return INSTANCE;
    }

    public void putAll(final HashMap values) {
        for (final Object key : values.keySet()) {
            if (values.get(key) != null) {
                this.flags.put(key, values.get(key));
            }
        }
    }
}
