package com.me.devicemanagement.framework.server.factory;

import java.util.HashMap;

/**
 * Stand-in for CacheAccessAPI of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CacheAccessAPI {
    public Object getCache(String arg0, int arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void putCache(String arg0, Boolean arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void putCache(String arg0, HashMap arg1, int arg2) {
        throw new UnsupportedOperationException("not written yet");
    }
}
