package com.me.devicemanagement.framework.server.downloadmgr;

import com.adventnet.persistence.DataAccessException;
import java.util.Properties;

/**
 * Stand-in for DownloadManager of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DownloadManager {
    public static DownloadManager getInstance() throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public DownloadStatus downloadFile(String arg0, String arg1, SSLValidationType[] arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setNetworkType(Boolean arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setProxyConfiguration(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setProxyType(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int proxyType = 0;
}
