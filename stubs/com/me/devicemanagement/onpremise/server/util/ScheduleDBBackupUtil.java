package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Stand-in for ScheduleDBBackupUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class ScheduleDBBackupUtil {
    public static DataObject getDbBackupInfoDO() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Boolean isPasswordEnabled(Row arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
