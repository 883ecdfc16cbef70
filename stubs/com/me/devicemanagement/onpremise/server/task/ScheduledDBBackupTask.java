package com.me.devicemanagement.onpremise.server.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import host.Database;

/**
 * Stand-in for the host's scheduled database backup: writes the whole database as an SQL script
 * (compressed; encrypted with AES when a backup password is set) to
 * DBBackup_&lt;yyyyMMdd_HHmmss&gt;.sql in the backup folder of DBBackupInfo (the server home's
 * ScheduledDBBackup for "--"), then keeps only the NO_OF_BACKUP newest backups. When it fails and
 * the DBBackup mail alert is on (EMailAddr), the alert addresses get a mail.
 */
public class ScheduledDBBackupTask implements SchedulerExecutionInterface {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final String PREFIX = "DBBackup_";

    @Override
    public void executeTask(final Properties props) {
        try {
            final Row info = ScheduleDBBackupUtil.getDbBackupInfoDO().getRow("DBBackupInfo");
            final String dir = info == null || info.get("BACKUP_DIR") == null || "--".equals(info.get("BACKUP_DIR"))
                    ? System.getProperty("server.home") + File.separator + "ScheduledDBBackup" : String.valueOf(info.get("BACKUP_DIR"));
            final File folder = new File(dir);
            folder.mkdirs();
            final File backup = new File(folder, PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".sql");
            final boolean encrypted = info != null && ScheduleDBBackupUtil.isPasswordEnabled(info);
            try (Connection con = Database.getConnection();
                    PreparedStatement ps = con.prepareStatement("SCRIPT TO ? COMPRESSION DEFLATE" + (encrypted ? " CIPHER AES PASSWORD ?" : ""))) {
                ps.setString(1, backup.getAbsolutePath());
                if (encrypted) {
                    ps.setString(2, String.valueOf(info.get("BACKUP_PASSWORD")));
                }
                ps.execute();
            }
            LOGGER.log(Level.INFO, "Database backed up to {0}", backup);
            final int keep = info == null || info.get("NO_OF_BACKUP") == null ? 1 : Math.max(1, (Integer) info.get("NO_OF_BACKUP"));
            final File[] files = folder.listFiles((d, name) -> name.startsWith(PREFIX) && name.endsWith(".sql"));
            final List<File> backups = new ArrayList<File>(Arrays.asList(files));
            Collections.sort(backups, (a, b) -> b.getName().compareTo(a.getName()));
            for (int i = keep; i < backups.size(); i++) {
                backups.get(i).delete();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "The scheduled database backup failed", ex);
            alert(ex);
            throw new IllegalStateException("The scheduled database backup failed: " + ex.getMessage(), ex);
        }
    }

    private static void alert(final Exception failure) {
        try {
            final DataObject mail = SyMUtil.getEmailAddDO("DBBackup");
            final Row row = mail.getRow("EMailAddr");
            if (row != null && Boolean.TRUE.equals(row.get("SEND_MAIL")) && row.get("EMAIL_ADDR") != null
                    && ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()) {
                ApiFactoryProvider.getMailSettingAPI().sendMail(String.valueOf(row.get("EMAIL_ADDR")), "Scheduled database backup failed",
                        "The scheduled backup of the server's database failed: " + failure.getMessage(), new ArrayList<File>());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot mail the backup failure", ex);
        }
    }
}
