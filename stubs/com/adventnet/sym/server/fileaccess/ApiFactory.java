package com.adventnet.sym.server.fileaccess;

import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;

/**
 * Stand-in for ApiFactory of the host's server framework: hands out the file access.
 */
public class ApiFactory {

    private static final FileAccessAPI FILE_ACCESS = new FileAccessAPI();

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS;
    }
}
