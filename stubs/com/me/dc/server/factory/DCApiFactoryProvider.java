package com.me.dc.server.factory;

/**
 * Stand-in for DCApiFactoryProvider of the host's add-on framework
 * (the host is not in this repository): the members the module calls.
 */
public class DCApiFactoryProvider {
    public static com.me.dc.server.factory.PatchDBSyncAPI getPatchDBSyncApi() {
        throw new UnsupportedOperationException("not written yet");
    }
}
