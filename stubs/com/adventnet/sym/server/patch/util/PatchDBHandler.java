package com.adventnet.sym.server.patch.util;

import org.json.JSONObject;

/**
 * Stand-in for PatchDBHandler of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class PatchDBHandler {
    public static PatchDBHandler getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public JSONObject getPatchDataBaseSetting() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateStaticVariables(Object arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
