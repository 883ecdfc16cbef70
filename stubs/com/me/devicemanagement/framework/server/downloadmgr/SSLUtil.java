package com.me.devicemanagement.framework.server.downloadmgr;

import HTTPClient.HTTPConnection;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

/**
 * Stand-in for SSLUtil of the host's device-management framework: opens HTTPClient connections
 * to a URL through a proxy given as properties (proxyHost, proxyPort, proxyUser, proxyPass; an
 * empty or missing proxyHost means a direct connection). A proxy script (proxyScriptEna "1") is
 * not evaluated: the connection is then direct.
 */
public class SSLUtil {

    private static final int TIMEOUT = 60000;
    private static final SSLUtil INSTANCE = new SSLUtil();

    public static SSLUtil getInstance() {
        return INSTANCE;
    }

    public HTTPConnection getConnection(final String url, final Properties proxy) throws MalformedURLException, ProtocolNotSuppException {
        final HTTPConnection con = new HTTPConnection(new URL(url));
        con.setAllowUserInteraction(false);
        con.setTimeout(TIMEOUT);
        final String host = proxy.getProperty("proxyHost", "");
        if (!host.isEmpty() && !"1".equals(proxy.getProperty("proxyScriptEna"))) {
            con.setCurrentProxy(host, Integer.parseInt(proxy.getProperty("proxyPort", "80").trim()));
            final String user = proxy.getProperty("proxyUser", "");
            if (!user.isEmpty()) {
                final String credentials = user + ":" + proxy.getProperty("proxyPass", "");
                con.setDefaultHeaders(new NVPair[] {new NVPair("Proxy-Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))});
            }
        }
        return con;
    }
}
