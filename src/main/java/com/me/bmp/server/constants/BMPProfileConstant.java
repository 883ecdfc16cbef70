/*
 * Profile type codes in the 64000 range, plus arrays that group several codes so callers can check
 * a type against a set.
 */
package com.me.bmp.server.constants;

public class BMPProfileConstant {
    public static final int WEB_ISOLATION = 64050;
    public static final int THREAT_PREVENTION = 64200;
    public static final int BROWSER_ROUTER = 64011;
    public static final int BROWSER_LOCKDOWN = 64210;
    public static final int JAVA_RULES_MANAGER = 64012;
    public static final int ADD_ON_MANAGEMENT = 64025;
    public static final int DATA_LEAKAGE_POLICY = 64201;
    public static final int MANAGED_EXTENSION_CHROME = 64020;
    public static final int MANAGED_EXTENSION_FIREFOX = 64021;
    public static final int CHROME = 64001;
    public static final int IE = 64002;
    public static final int EDGE = 64003;
    public static final int FIREFOX = 64004;
    public static final int DOWNLOAD_ACCESS = 64005;
    public static final int DOWNLOAD_ACCESS_CONF = 64800;
    public static final int CHROME_SIGIN_PAYLOAD = 64007;
    /**
     * Groups the four browser codes 64001 to 64004.
     */
    public static final int[] BROWSER_CUSTOMIZATION = {CHROME, IE, EDGE, FIREFOX};
    public static final int COMPLIANCE_TYPE = 64500;
    public static final int DEFAULT_COMPLIANCE = 64501;
    public static final int CUSTOMIZED_COMPLIANCE = 64502;
    
    /**
     * Holds five codes: both managed extension types and the three compliance codes.
     */
    public static final int[] BSP_DEFAULT_PROFILE_EXCLUDE ={MANAGED_EXTENSION_FIREFOX,MANAGED_EXTENSION_CHROME,CUSTOMIZED_COMPLIANCE,DEFAULT_COMPLIANCE,COMPLIANCE_TYPE};
    /**
     * Both entries also appear in BSP_DEFAULT_PROFILE_EXCLUDE, so every extension type is excluded
     * there as well.
     */
    public static final int[] BSP_EXTENSION_TYPES = {MANAGED_EXTENSION_FIREFOX,MANAGED_EXTENSION_CHROME};

}
