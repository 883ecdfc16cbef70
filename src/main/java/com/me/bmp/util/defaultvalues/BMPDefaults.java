package com.me.bmp.util.defaultvalues;

/**
 * Default values shared by the module's console responses.
 */
public class BMPDefaults {
    /**
     * Date and time pattern of the console, e.g. "Mar 05,2024 02:30 PM". The scheduled-report cell
     * shows next run times in the same pattern.
     */
    public static final String defaultTimeFormat = "MMM dd,yyyy hh:mm aa";
}
