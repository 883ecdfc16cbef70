package com.me.bmp.server.settings;

import com.me.bmp.server.https.HttpsHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server settings of the console: whether plain-HTTP requests are sent to the SSL port
 * (ENABLE_HTTPS, read by BMPHttpsFilter). The setting itself is kept by HttpsHandler.
 */
public class ServerSettingsHandler {

    private final HttpsHandler httpsHandler = new HttpsHandler();

    public ServerSettingsHandler() {
    }

    /**
     * Returns {ENABLE_HTTPS: boolean}.
     */
    public Object getServerSettings() throws JSONException {
        return httpsHandler.getHttpsStatus();
    }

    /**
     * Stores msg_body.ENABLE_HTTPS and returns the settings as getServerSettings reads them back.
     */
    public Object updateServerSettings(JSONObject settings) throws JSONException {
        // GET answers a JSON boolean, so a client may send one back; HttpsHandler stores text.
        final Object enableHttps = settings.opt("ENABLE_HTTPS");
        if (enableHttps instanceof Boolean) {
            settings.put("ENABLE_HTTPS", String.valueOf(enableHttps));
        }
        httpsHandler.updateEnableHttps(settings);
        return getServerSettings();
    }
}
