package com.me.devicemanagement.framework.server.factory;

/**
 * Stand-in for the host's demo-mode check: the server runs in demo mode when the host setting
 * demo.mode is true.
 */
public class DemoUtilAPI {

    public boolean isDemoMode() {
        return Boolean.parseBoolean(host.Main.getInstance().getSetting("demo.mode"));
    }
}
