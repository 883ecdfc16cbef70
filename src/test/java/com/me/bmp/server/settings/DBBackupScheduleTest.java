/*
 * Saves the database backup schedule through the API, reads it back, then runs the scheduled
 * backup task twice through the scheduler API and checks that a retention count of 1 leaves a
 * single backup file. A second test saves settings without a folder and checks that the default
 * folder under the server home is reported. Both tests read back the values they saved from the
 * GET answer.
 */
package com.me.bmp.server.settings;

import static host.TestServer.api;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The database backup schedule, and its run by the scheduler keeping the newest backups. */
class DBBackupScheduleTest {

    @Test
    void scheduleIsSavedAndItsRunsKeepTheNewestBackup() throws Exception {
        // A fresh temporary folder means the only DBBackup_ files counted below are the ones this
        // test's runs make.
        final File dir = Files.createTempDirectory("bmp-backup").toFile();
        // The daily date is today in MM/dd/yyyy form; with no_of_backup 1 only the newest backup
        // may be kept.
        final JSONObject settings = new JSONObject().put("enable_dbbackup_scheduler", true).put("daily_time", "23:30:00")
                .put("daily_date", new SimpleDateFormat("MM/dd/yyyy").format(new Date())).put("backup_dir", dir.getPath()).put("no_of_backup", 1)
                .put("enable_password_protection", true).put("password_changed", true).put("new_backup_password", "secret")
                .put("backup_password_hint", "the usual").put("enable_email_alert", false).put("email_id", "admin@example.com");
        final String[] saved = api("POST", "/scheduler/dbbackup", settings.toString());
        assertEquals("200", saved[0], saved[1]);
        final JSONObject details = new JSONObject(api("GET", "/scheduler/dbbackup", null)[1]);
        assertTrue(details.getBoolean("enable_dbbackup_scheduler"));
        assertEquals("23:30:00", details.getString("daily_time"));
        // Compared in canonical form, since that is how the saved folder is reported.
        assertEquals(dir.getCanonicalPath(), details.getString("backup_dir"));
        // The answer carries the flag under both spellings, and both are asserted so either key
        // can be read.
        assertTrue(details.getBoolean("enable_password_proection"));
        assertTrue(details.getBoolean("enable_password_protection"));
        assertEquals("admin@example.com", details.getString("email_id"));

        ApiFactoryProvider.getSchedulerAPI().runSchedule("ScheduledDBBackupTaskScheduler");
        // The pause puts more than a second between the two runs, so the second backup is newer
        // than the first before retention keeps only one.
        Thread.sleep(1100);
        ApiFactoryProvider.getSchedulerAPI().runSchedule("ScheduledDBBackupTaskScheduler");
        final File[] backups = dir.listFiles((d, name) -> name.startsWith("DBBackup_"));
        assertEquals(1, backups.length);
        assertTrue(backups[0].length() > 0);
    }

    /** Settings saved without a backup folder keep the default folder under the server home. */
    @Test
    void settingsWithoutBackupFolderKeepTheDefaultFolder() throws Exception {
        // No backup_dir key is sent, so the server has to fall back to its default folder.
        final JSONObject settings = new JSONObject().put("enable_dbbackup_scheduler", false).put("no_of_backup", 2)
                .put("enable_password_protection", false).put("enable_email_alert", false);
        final String[] saved = api("POST", "/scheduler/dbbackup", settings.toString());
        assertEquals("200", saved[0], saved[1]);
        // The default folder is ScheduledDBBackup under the server home, compared in canonical
        // form.
        final File folder = new File(System.getProperty("server.home"), "ScheduledDBBackup");
        assertEquals(folder.getCanonicalPath(), new JSONObject(api("GET", "/scheduler/dbbackup", null)[1]).getString("backup_dir"));
    }
}
