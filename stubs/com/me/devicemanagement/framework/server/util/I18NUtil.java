package com.me.devicemanagement.framework.server.util;

import java.util.Locale;

/**
 * Stand-in for I18NUtil of the host's device-management framework: the locale of messages and
 * times. The server's users have no locale of their own here, so a user's is the server's.
 */
public class I18NUtil {

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    public static Locale getUserLocaleFromSession() {
        return Locale.getDefault();
    }
}
