/*
 * Holds int codes for allow, block and default settings; being static but not final, they can be
 * reassigned at runtime.
 */
package com.me.bmp.server.transform;

public class ConfigurationConstants {
    
    public static int allow = 1 ;
    public static int block = 0 ;
    
    public static int default_allow = 1 ;
    public static int default_block = 2 ;
    public static int cookies_session_allow = 4;
    public static int default_user_prompt = 3;
}
