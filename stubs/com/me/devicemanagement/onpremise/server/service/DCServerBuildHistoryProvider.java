package com.me.devicemanagement.onpremise.server.service;

import host.Settings;
import host.Sql;

/**
 * Stand-in for DCServerBuildHistoryProvider of the host's on-premise framework: the builds the
 * server has run (DCServerBuildHistory; the first build of an installation has no detection
 * time, -1) and its runs (DCServerUptimeHistory: start and shut-down times).
 */
public class DCServerBuildHistoryProvider {

    private static final DCServerBuildHistoryProvider INSTANCE = new DCServerBuildHistoryProvider();

    public static DCServerBuildHistoryProvider getInstance() {
        return INSTANCE;
    }

    /** Records a start of the server, and its build when that build is new. */
    public void updateDCServerStart() {
        final Integer build = Integer.valueOf(Settings.product("buildnumber"));
        if (Sql.queryValue("SELECT COUNT(*) FROM DCServerBuildHistory WHERE BUILD_NUMBER = ?", build).equals("0")) {
            final boolean first = Sql.queryValue("SELECT COUNT(*) FROM DCServerBuildHistory").equals("0");
            Sql.update("INSERT INTO DCServerBuildHistory (BUILD_NUMBER, BUILD_DETECTED_AT) VALUES (?, ?)", build, first ? -1L : System.currentTimeMillis());
        }
        Sql.update("INSERT INTO DCServerUptimeHistory (START_TIME) VALUES (?)", System.currentTimeMillis());
    }

    /** Records the shut-down time of the current run. */
    public void updateDCServerShutdown() {
        Sql.update("UPDATE DCServerUptimeHistory SET SHUTDOWN_TIME = ? WHERE DC_UPTIME_RECORD_ID = (SELECT MAX(DC_UPTIME_RECORD_ID) FROM DCServerUptimeHistory)",
                System.currentTimeMillis());
    }
}
