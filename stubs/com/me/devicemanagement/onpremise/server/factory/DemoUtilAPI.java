package com.me.devicemanagement.onpremise.server.factory;

/**
 * Stand-in for the on-premise host's demo-mode check: the same setting as the framework's.
 */
public class DemoUtilAPI {

    public boolean isDemoMode() {
        return com.me.devicemanagement.framework.server.factory.ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
    }
}
