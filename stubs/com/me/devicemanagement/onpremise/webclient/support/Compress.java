package com.me.devicemanagement.onpremise.webclient.support;

import com.me.devicemanagement.onpremise.server.util.ZipUtil;
import java.io.File;

/**
 * Stand-in for Compress of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class Compress {
    public static void cancelOperation() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void copyDirectory(File arg0, File arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String performZipOperation(String arg0, ZipUtil arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
