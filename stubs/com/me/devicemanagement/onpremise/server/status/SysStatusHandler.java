package com.me.devicemanagement.onpremise.server.status;

/**
 * Stand-in for SysStatusHandler of the host's on-premise server framework: the status of the
 * server machine, from the host's tables (the server's runs in DCServerUptimeHistory, its name in
 * DCServerInfo). The status is worked out when asked.
 */
public class SysStatusHandler {

    /** When the status was last worked out: now, as it is worked out on each call. */
    public static long getLastStatusCalTime() {
        return System.currentTimeMillis();
    }

    /** Host name of the server machine. */
    public static String getServerName() {
        final String name = host.Sql.queryValue("SELECT SERVER_MAC_NAME FROM DCServerInfo");
        if (name != null) {
            return name;
        }
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.net.UnknownHostException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** When the server's current run started. */
    public static long getServerStartTime() {
        return Long.parseLong(host.Sql.queryValue("SELECT START_TIME FROM DCServerUptimeHistory WHERE DC_UPTIME_RECORD_ID = (SELECT MAX(DC_UPTIME_RECORD_ID) FROM DCServerUptimeHistory)"));
    }
}
