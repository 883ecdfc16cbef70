package com.me.devicemanagement.framework.server.fileaccess;

import java.util.Properties;

/**
 * Stand-in for FileAccessUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class FileAccessUtil {
    public static Properties readProperties(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
