package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.ds.query.DataSet;

/**
 * Stand-in for CustomGroupUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class CustomGroupUtil {
    public static com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void closeConnection(java.sql.Connection arg0, DataSet arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
