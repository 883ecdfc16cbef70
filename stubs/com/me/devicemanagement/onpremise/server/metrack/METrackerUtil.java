package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Properties;

import host.Sql;

/**
 * Stand-in for METrackerUtil of the host's on-premise server framework: the usage-tracking
 * counters and values (METrackParams, by name).
 */
public class METrackerUtil {

    public static synchronized void addOrUpdateMETrackParams(final String name, final String value) {
        Sql.update("MERGE INTO METrackParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES (?, ?)", name, value);
    }

    /** {name: value}; empty when the value is not stored. */
    public static Properties getMETrackParams(final String name) {
        final Properties props = new Properties();
        final String value = Sql.queryValue("SELECT PARAM_VALUE FROM METrackParams WHERE PARAM_NAME = ?", name);
        if (value != null) {
            props.setProperty(name, value);
        }
        return props;
    }

    public static void incrementMETrackParams(final String name) {
        incrementMETrackParams(name, 1);
    }

    /** Adds to the counter (a counter not stored yet starts at 0). */
    public static synchronized void incrementMETrackParams(final String name, final int by) {
        final String value = Sql.queryValue("SELECT PARAM_VALUE FROM METrackParams WHERE PARAM_NAME = ?", name);
        addOrUpdateMETrackParams(name, String.valueOf((value == null ? 0 : Long.parseLong(value.trim())) + by));
    }
}
