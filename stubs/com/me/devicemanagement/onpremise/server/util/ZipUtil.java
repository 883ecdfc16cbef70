package com.me.devicemanagement.onpremise.server.util;

/**
 * Stand-in for ZipUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ZipUtil {
    public ZipUtil() {
    }

    public boolean SevenZipCommand(String[] arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
