package com.me.devicemanagement.framework.server.certificate;

import java.util.HashMap;

/**
 * Stand-in for CertificateCacheHandler of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CertificateCacheHandler {
    public static CertificateCacheHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void putAll(HashMap arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
