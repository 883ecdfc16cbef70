package com.adventnet.i18n;

/**
 * Stand-in for I18N of the host's message catalogue
 * (the host is not in this repository): the members the module calls.
 */
public class I18N {
    public static String getMsg(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static String getMsg(String arg0, Object[] arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
