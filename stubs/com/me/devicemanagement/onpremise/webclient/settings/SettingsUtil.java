package com.me.devicemanagement.onpremise.webclient.settings;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for SettingsUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class SettingsUtil {
    public static DataObject getProxyDO() throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static DataObject getSmtpDO() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void saveProxyAPI(HashMap arg0, boolean arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void saveSmtpConfig(Properties arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
