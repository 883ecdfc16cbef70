package com.me.devicemanagement.framework.server.util;

/**
 * Stand-in for UrlReplacementUtil of the host's device-management framework: a link to the
 * product's site with the product's tracking code (its product code) added.
 */
public class UrlReplacementUtil {

    public static String replaceUrlAndAppendTrackCode(final String url) {
        return url + (url.contains("?") ? "&" : "?") + "src=" + host.Settings.product("productcode");
    }
}
