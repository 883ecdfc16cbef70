package com.me.devicemanagement.onpremise.server.metrack;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import host.Settings;
import host.Sql;

/**
 * Stand-in for METrackerHandler of the host's on-premise server framework: collects a product's
 * usage data from its trackers and uploads it to the maker's usage server, which is not here: the
 * upload is recorded, one METrackerUploads row per tracker (its input name, its class, its data as
 * JSON).
 */
public class METrackerHandler {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public METrackerHandler() {
    }

    /** The installation's details: installation time, login count, product version and build, OS. */
    public Properties getInstallationDetails() {
        final Properties props = new Properties();
        put(props, "installationTime", Settings.installation("it"));
        put(props, "loginCount", Settings.installation("lc"));
        put(props, "productVersion", Settings.product("productversion"));
        put(props, "buildNumber", Settings.product("buildnumber"));
        props.setProperty("os", System.getProperty("os.name"));
        return props;
    }

    /**
     * Runs each tracker (class name to input name) and uploads its data. A tracker that fails is
     * logged and the others still run.
     */
    public void postTrackingData(final HashMap<String, String> trackers) {
        for (final Map.Entry<String, String> tracker : trackers.entrySet()) {
            try {
                final MEDMTracker instance = (MEDMTracker) Class.forName(tracker.getKey()).getDeclaredConstructor().newInstance();
                final JSONObject data = json(instance.getTrackerProperties());
                Sql.update("INSERT INTO METrackerUploads (INPUT_NAME, TRACKER_CLASS, DATA, UPLOAD_TIME) VALUES (?, ?, ?, ?)", tracker.getValue(),
                        tracker.getKey(), data.toString(), System.currentTimeMillis());
            } catch (ReflectiveOperationException | RuntimeException ex) {
                LOGGER.log(Level.WARNING, "Usage tracker " + tracker.getKey() + " failed", ex);
            }
        }
    }

    private static JSONObject json(final Properties props) {
        final JSONObject json = new JSONObject();
        for (final Object key : props.keySet()) {
            final Object value = props.get(key);
            json.put(String.valueOf(key), value instanceof Properties ? json((Properties) value) : value);
        }
        return json;
    }

    private static void put(final Properties props, final String key, final String value) {
        if (value != null) {
            props.setProperty(key, value);
        }
    }
}
