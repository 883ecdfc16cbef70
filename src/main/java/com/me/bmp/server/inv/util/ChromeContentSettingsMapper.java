/*
 * Maps the keys of a browser content-settings JSON to columns of InvChromeContentRestrict. The
 * reserved "Table" entry names the target table, and resource_id links each row to its managed
 * device.
 */
package com.me.bmp.server.inv.util;

import java.util.HashMap;

public class ChromeContentSettingsMapper implements JsonTableMapper{
	/**
	 * A new map is built on every call, so callers can change it without affecting later calls.
	 * Several JSON keys map to differently named columns, such as location to GEOLOCATION_SETTING.
	 */
	public HashMap getMapper() {
        HashMap mapper = new HashMap();
        mapper.put("Table", "InvChromeContentRestrict");
        
        mapper.put("cookies", "COOKIES_SETTING");
        mapper.put("images", "IMAGES_SETTING");
        mapper.put("javascript", "JAVASCRIPT_SETTING");
        mapper.put("location", "GEOLOCATION_SETTING");
        mapper.put("plugins", "PLUGINS_SETTING");
        mapper.put("popups", "POPUPS_SETTING");
        mapper.put("notifications", "NOTIFICATIONS_SETTING");
        mapper.put("microphone", "AUDIO_CAPTURE_ALLOWED");
        mapper.put("camera", "VIDEO_CAPTURE_ALLOWED");
        mapper.put("automaticDownloads", "AUTO_PROMPTING_FOR_FILE_DOWNLOADS");
        mapper.put("resource_id", "MANAGED_RESOURCE_ID");
        return mapper;
    }

}
