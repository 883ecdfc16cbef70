package com.me.devicemanagement.framework.server.downloadmgr;

import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for SSLUtil of the host's device-management framework: opens HTTPClient connections
 * to a URL through a proxy given as properties (proxyHost, proxyPort, proxyUser, proxyPass; an
 * empty or missing proxyHost means a direct connection). A proxy script (proxyScriptEna "1") is
 * not evaluated: the connection is then direct. The library asks its prompter for the login that
 * a proxy's challenge (407) needs, whatever its realm: the prompter answers with the login given
 * for that proxy. Each proxied connection has a context of its own, so that the library sends no
 * login that it accepted for an earlier connection.
 */
public class SSLUtil {

    private static final int TIMEOUT = 60000;
    private static final SSLUtil INSTANCE = new SSLUtil();
    private static final Map<String, NVPair> PROXY_LOGINS = new ConcurrentHashMap<>();

    static {
        DefaultAuthHandler.setAuthorizationPrompter((challenge, forProxy) -> forProxy ? PROXY_LOGINS.get(challenge.getHost() + ":" + challenge.getPort()) : null);
    }

    public static SSLUtil getInstance() {
        return INSTANCE;
    }

    public HTTPConnection getConnection(final String url, final Properties proxy) throws MalformedURLException, ProtocolNotSuppException {
        final HTTPConnection con = new HTTPConnection(new URL(url));
        con.setAllowUserInteraction(false);
        con.setTimeout(TIMEOUT);
        final String host = proxy.getProperty("proxyHost", "");
        if (!host.isEmpty() && !"1".equals(proxy.getProperty("proxyScriptEna"))) {
            final int port = Integer.parseInt(proxy.getProperty("proxyPort", "80").trim());
            con.setCurrentProxy(host, port);
            con.setContext(new Object());
            final String user = proxy.getProperty("proxyUser", "");
            if (user.isEmpty()) {
                PROXY_LOGINS.remove(host + ":" + port);
            } else {
                PROXY_LOGINS.put(host + ":" + port, new NVPair(user, proxy.getProperty("proxyPass", "")));
                con.setAllowUserInteraction(true);
            }
        }
        return con;
    }
}
