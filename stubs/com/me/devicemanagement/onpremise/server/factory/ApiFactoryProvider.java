package com.me.devicemanagement.onpremise.server.factory;

/**
 * Stand-in for ApiFactoryProvider of the host's on-premise framework: hands out the demo-mode
 * check and the server's URL.
 */
public class ApiFactoryProvider {

    private static final DemoUtilAPI DEMO = new DemoUtilAPI();
    private static final UtilAccessAPI UTIL = new UtilAccessAPI();

    public static DemoUtilAPI getDemoUtilAPI() {
        return DEMO;
    }

    public static UtilAccessAPI getUtilAccessAPI() {
        return UTIL;
    }
}
