package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Stand-in for ScheduleDBBackupUtil of the host's on-premise server framework: the database
 * backup settings (the DBBackupInfo row: BACKUP_DIR, "--" for the default folder, NO_OF_BACKUP,
 * BACKUP_PASSWORD, BACKUP_PASSWORD_HINT).
 */
public class ScheduleDBBackupUtil {

    public static DataObject getDbBackupInfoDO() throws DataAccessException {
        return DataAccess.get("DBBackupInfo", (Criteria) null);
    }

    /** Whether backups are protected by a password (one is stored). */
    public static Boolean isPasswordEnabled(final Row backupInfo) {
        final Object password = backupInfo.get("BACKUP_PASSWORD");
        return password != null && !String.valueOf(password).isEmpty();
    }
}
