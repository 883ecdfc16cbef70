package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for DCMetaDataUtil of the host's device-management framework: the same client data
 * folders as the server framework's DCMetaDataUtil.
 */
public class DCMetaDataUtil {

    private static final DCMetaDataUtil INSTANCE = new DCMetaDataUtil();

    public static DCMetaDataUtil getInstance() {
        return INSTANCE;
    }

    public String getClientDataDir() {
        return com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance().getClientDataDir();
    }

    public String getClientDataParentDir() {
        return com.adventnet.sym.server.deploy.DCMetaDataUtil.getInstance().getClientDataParentDir();
    }
}
