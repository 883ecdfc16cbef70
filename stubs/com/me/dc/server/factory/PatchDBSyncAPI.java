package com.me.dc.server.factory;

/**
 * Stand-in for PatchDBSyncAPI of the host's add-on framework
 * (the host is not in this repository): the members the module calls.
 */
public class PatchDBSyncAPI {
    public void resetDailyLogonCount() {
        throw new UnsupportedOperationException("not written yet");
    }
}
