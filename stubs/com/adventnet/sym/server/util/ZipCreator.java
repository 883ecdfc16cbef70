package com.adventnet.sym.server.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for ZipCreator of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ZipCreator {
    public ZipCreator() {
    }

    public byte[] createFolderZip(String arg0, ArrayList arg1, ByteArrayOutputStream arg2, boolean arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
