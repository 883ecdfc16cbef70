package com.me.devicemanagement.framework.server.downloadmgr;

import java.util.Properties;

/**
 * Stand-in for SSLUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class SSLUtil {
    public static SSLUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public HTTPClient.HTTPConnection getConnection(String arg0, Properties arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
