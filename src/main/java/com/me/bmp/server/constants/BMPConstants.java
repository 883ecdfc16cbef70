/*
 * Shared integer type codes for browser, extension, plugin and web-domain entries, together with
 * relative config file paths and property keys.
 */
package com.me.bmp.server.constants;

import java.io.File;

public class BMPConstants {
    //BROWSERgroup types
    public static final int BROWSER_GROUP_TYPE = 5;
    public static final int BROWSER_TYPE = 6;
    public static final int EXTENSION_GROUP_TYPE = 7;
    public static final int EXTENSION_TYPE = 8;
    public static final int PLUGINS_GROUP_TYPE = 9;
    public static final int PLUGIN_TYPE = 10;
    /**
     * The plugin class-group, version and native host codes sit outside the 5 to 10 run.
     */
    public static final int PLUGIN_CLS_GROUP_TYPE = 100;    
    public static final int PLUGIN_VERSION_TYPE = 101;
    public static final int NATIVE_HOST_TYPE = 110;
    //Domain types
    public static final int WEBDOMAIN_SITE_TYPE = 1;
    public static final int WEBDOMAIN_GROUP_SITE_TYPE = 2;


    /**
     * Built with File.separator, so the path reads conf/websettings.conf on Unix and
     * conf\websettings.conf on Windows, relative to the working directory.
     */
    public static final String WEB_SETTINGS_CONF_FILE="conf"+File.separator+"websettings.conf";
    public static final String NOTIFICATION_SETTINGS_CONF_FILE="conf"+File.separator+"dcnssettings.conf";
    public static final String INV_BROWSER_TYPE = "browser_type";
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final String USER_NAME = "UserName";
    
    /**
     * Browser codes reuse 1 and 2, as do the web-domain types.
     */
    public static final int CHROME_BROWSER = 1;
    public static final int FIREFOX_BROWSER = 2;
}
