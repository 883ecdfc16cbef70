/*
 * Database table names for browser, plugin and web-domain inventory, with one nested class per
 * table holding its column names. The fields are static but not final, so an assignment anywhere
 * changes the value every reader sees.
 */
package com.me.bmp.server.constants;

public class BMPTableConstants {
    public static String browsergrouptable = "BrowserApplicationGroup";
    public static String browserapplication = "BrowserApplications";
    public static String resourcetobrowser = "ResourceToBrowserApplication";
    public static String plugingrouptable = "Plugins";
    public static String installedplugins = "IntsalledPlugins";
    public static String resourcetoplugins = "ResourceToPluginRel";
    public static String pluginbrowserrel = "BrowserToPluginRel";
    public static String webdomains = "WebDomains";
    public static String resourcetowebdomains = "ResourceToWebDomains";

    /**
     * Columns of browsergrouptable.
     */
    public static class BROWSER_GROUP_TABLE_DETAILS {
        public static String appGroupId = "BROWSER_APP_GROUP_ID";
        public static String appGroupName = "BROWSER_APP_GROUP_NAME";
    }

    public static class BROWSER_APPLICATION_TABLE_DETAILS {
        public static String appId = "BROWSER_APP_ID";
        public static String appName = "APP_NAME";
	public static String appVersion = "APP_VERSION";
        /**
         * Repeats the group table's BROWSER_APP_GROUP_ID column name.
         */
        public static String appGroupId = "BROWSER_APP_GROUP_ID";
    }

    /**
     * Columns of resourcetobrowser; browser_app_id uses the same BROWSER_APP_ID name as the
     * application table's appId.
     */
    public static class RESOURCE_TO_BROWSER_TABLE_DETAILS {
        public static String res_to_brwsr_id = "RB_ID";
        public static String browser_app_id = "BROWSER_APP_ID";
        public static String installed_time = "INSTALLED_TIME";
        public static String resource_id = "RESOURCE_ID";
    }
    
    /**
     * Columns of plugingrouptable; the id column is named PLUGIN_ID.
     */
    public static class PLUGIN_GROUPS_TABLE {
        public static String pluginGroupId = "PLUGIN_ID";
        public static String pluginGroupName = "PLUGIN_NAME";
    }
    
    public static class INSTALLED_PLUGIN_TABLE {
        public static String pluginId = "INSTALLED_PLUGIN_ID";
        public static String plugin_version = "PLUGIN_VERSION";
        /**
         * Uses the same PLUGIN_ID name as the plugin group table's id column.
         */
        public static String plugin_group_id = "PLUGIN_ID";
    }
    
    /**
     * Columns of resourcetoplugins, keyed by RP_ID and carrying INSTALLED_PLUGIN_ID and
     * RESOURCE_ID.
     */
    public static class RESOURCE_TO_PLUGIN_TABLE_DETAILS {
        public static String plugToBrowserId = "RP_ID";
        public static String pluginId = "INSTALLED_PLUGIN_ID";
        public static String installedTime = "INSTALLED_TIME";
        public static String resourceId = "RESOURCE_ID";
    }
    
     /**
      * Columns of pluginbrowserrel; this is the only set here that carries both
      * INSTALLED_PLUGIN_ID and BROWSER_APP_ID, along with RESOURCE_ID.
      */
     public static class PLUGIN_TO_BROWSER_REL {
         public static String plugToBrwserId = "BP_ID";
         public static String pluginId = "INSTALLED_PLUGIN_ID";
         public static String status = "STATUS";
         public static String resourceId = "RESOURCE_ID";
         public static String browserId = "BROWSER_APP_ID";
         public static String activeXGuid = "ACTIVE_X_GUID";
     }
    
    /**
     * Columns of webdomains, which include CUSTOMER_ID.
     */
    public static class WEB_DOMAINS_TABLE {
        public static String webDomainId = "WEB_DOMAIN_ID";
        public static String webDomainName = "WEB_DOMAIN_NAME";
        public static String customerDetail = "CUSTOMER_ID";
    }
    
    /**
     * Columns of resourcetowebdomains, keyed by RWD_ID and joining RESOURCE_ID to WEB_DOMAIN_ID.
     */
    public static class RESOURCE_TO_WEB_DOMAINS {
        public static String resourceId = "RESOURCE_ID";
        public static String webDomainId = "WEB_DOMAIN_ID";
        public static String resToWebDomain = "RWD_ID";
        public static String noOfVisits = "NO_OF_VISITS";
        public static String zone = "ZONE";
        /**
         * Uses the same ACTIVE_X_GUID column name as PLUGIN_TO_BROWSER_REL.
         */
        public static String activeXGUID = "ACTIVE_X_GUID";
    }
}
