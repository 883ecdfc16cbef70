package com.me.dc.server.factory;

/**
 * Stand-in for DCApiFactoryProvider of the host's add-on framework: hands out the host's APIs of
 * the patch database sync.
 */
public class DCApiFactoryProvider {

    private static final PatchDBSyncAPI PATCH_DB_SYNC_API = new PatchDBSyncAPI();

    public static PatchDBSyncAPI getPatchDBSyncApi() {
        return PATCH_DB_SYNC_API;
    }
}
