package com.me.bmp.util.defaultvalues;

public class BMPDefaults {
    public static String defaultTimeFormat = null;
}
