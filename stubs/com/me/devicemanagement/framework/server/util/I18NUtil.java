package com.me.devicemanagement.framework.server.util;

import java.util.Locale;

/**
 * Stand-in for I18NUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class I18NUtil {
    public static Locale getDefaultLocale() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Locale getUserLocaleFromSession() {
        throw new UnsupportedOperationException("not written yet");
    }
}
