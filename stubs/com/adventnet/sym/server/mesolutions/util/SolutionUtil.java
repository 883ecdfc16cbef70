package com.adventnet.sym.server.mesolutions.util;

import java.util.Properties;

import org.json.JSONObject;

import host.Parameters;

/**
 * Stand-in for SolutionUtil of the host's server framework: the server settings of the other
 * solutions this server is integrated with (by solution name; the SyM parameter
 * SolutionServerSettings_&lt;name&gt; holds them as a JSON object). Empty for a solution it is not
 * integrated with.
 */
public class SolutionUtil {

    private static final SolutionUtil INSTANCE = new SolutionUtil();

    public static SolutionUtil getInstance() {
        return INSTANCE;
    }

    public Properties getServerSettings(final String solutionName) {
        final Properties settings = new Properties();
        final String stored = Parameters.get("SolutionServerSettings_" + solutionName);
        if (stored != null) {
            final JSONObject json = new JSONObject(stored);
            for (final String key : json.keySet()) {
                settings.setProperty(key, String.valueOf(json.get(key)));
            }
        }
        return settings;
    }
}
