package com.me.devicemanagement.framework.webclient.common;

/**
 * Stand-in for QuickLoadUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class QuickLoadUtil {
    public static void redirectURL(String arg0, javax.servlet.http.HttpServletRequest arg1, javax.servlet.http.HttpServletResponse arg2) {
        throw new UnsupportedOperationException("not written yet");
    }
}
