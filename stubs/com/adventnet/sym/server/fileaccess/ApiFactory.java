package com.adventnet.sym.server.fileaccess;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;

/**
 * Stand-in for ApiFactory of the host's server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ApiFactory {
    public static FileAccessAPI getFileAccessAPI() {
        throw new UnsupportedOperationException("not written yet");
    }
}
