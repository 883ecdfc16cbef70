package com.me.devicemanagement.framework.webclient.schedulereport;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import host.Database;
import host.Sql;

/**
 * Stand-in for PublishedReportHandler of the host's device-management framework: the report files
 * published for download (PublishedReport: the path relative to the server home, by id). When a
 * report is published, the reports older than the report history's period are deleted, with their
 * files, unless the history keeps every report (see ScheduleReportUtil.getScheduleBackupDetails).
 */
public class PublishedReportHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Publishes the report file (path relative to the server home); returns its id. */
    public static synchronized String addReportRelatedDetails(final String relativePath, final boolean isScheduled) throws SQLException {
        removeExpiredReports();
        Sql.update("INSERT INTO PublishedReport (REPORT_PATH, IS_SCHEDULED, PUBLISHED_TIME) VALUES (?, ?, ?)", relativePath.replace('\\', '/'), isScheduled,
                System.currentTimeMillis());
        return Sql.queryValue("SELECT MAX(REPORT_ID) FROM PublishedReport");
    }

    /** The path (relative to the server home) of the published report, or null for an unknown id. */
    public static String getReportPath(final String reportId) {
        if (reportId == null || !reportId.trim().matches("\\d+")) {
            return null;
        }
        return Sql.queryValue("SELECT REPORT_PATH FROM PublishedReport WHERE REPORT_ID = ?", Long.valueOf(reportId.trim()));
    }

    /** Deletes the reports published before the history period, with their files. */
    private static void removeExpiredReports() throws SQLException {
        final Properties history = ScheduleReportUtil.getInstance().getScheduleBackupDetails();
        if (Boolean.parseBoolean(history.getProperty("isEnable"))) {
            return;
        }
        final long before = System.currentTimeMillis() - Long.parseLong(history.getProperty("historyPeriod")) * DAY;
        final List<Object[]> expired = new ArrayList<Object[]>();
        try (Connection con = Database.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT REPORT_ID, REPORT_PATH FROM PublishedReport WHERE PUBLISHED_TIME < ?")) {
            ps.setLong(1, before);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    expired.add(new Object[] {rs.getLong(1), rs.getString(2)});
                }
            }
        }
        for (final Object[] report : expired) {
            final File file = new File(host.Settings.home(), String.valueOf(report[1]));
            if (file.exists() && !file.delete()) {
                LOGGER.log(Level.WARNING, "Cannot delete the expired report {0}", file);
                continue;
            }
            Sql.update("DELETE FROM PublishedReport WHERE REPORT_ID = ?", report[0]);
        }
    }
}
