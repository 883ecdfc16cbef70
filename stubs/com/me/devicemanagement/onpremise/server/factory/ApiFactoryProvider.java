package com.me.devicemanagement.onpremise.server.factory;

/**
 * Stand-in for ApiFactoryProvider of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ApiFactoryProvider {
    public static com.me.devicemanagement.onpremise.server.factory.DemoUtilAPI getDemoUtilAPI() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static com.me.devicemanagement.onpremise.server.factory.UtilAccessAPI getUtilAccessAPI() {
        throw new UnsupportedOperationException("not written yet");
    }
}
