package com.me.devicemanagement.framework.webclient.common;

import java.io.IOException;

/**
 * Stand-in for QuickLoadUtil of the host's web client: sends the browser to another URL.
 */
public class QuickLoadUtil {

    public static void redirectURL(final String url, final javax.servlet.http.HttpServletRequest request,
            final javax.servlet.http.HttpServletResponse response) throws IOException {
        response.sendRedirect(url);
    }
}
