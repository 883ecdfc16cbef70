package com.me.devicemanagement.onpremise.server.common;

/**
 * Stand-in for the host's proxy listener: told after the proxy settings are saved.
 */
public interface ProxyConfiguredListener {

    void proxyConfigured();
}
