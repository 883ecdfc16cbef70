package com.me.devicemanagement.onpremise.server.common;

import com.me.bmp.server.proxy.BMPProxyListenerImpl;

/**
 * Stand-in for ProxyConfiguredHandler of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ProxyConfiguredHandler {
    public static ProxyConfiguredHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addProxyConfiguredListener(BMPProxyListenerImpl arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
