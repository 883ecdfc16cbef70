package com.me.devicemanagement.framework.server.downloadmgr;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for DownloadManager of the host's device-management framework: downloads files over
 * HTTP(S) with java.net, through the proxy the server is set to use.
 * <p>
 * The proxy type is the SyM parameter proxyType when first asked (1 direct, 2 manual proxy, 3
 * closed network, 4 proxy script), and setProxyType changes it. The proxy is the stored
 * ProxyConfiguration row (host, port, user, password), used with type 2; setProxyConfiguration
 * replaces it with the given properties (proxyHost, proxyPort, proxyUser, proxyPass, proxyScript,
 * proxyScriptEna), and an empty proxyHost then means a direct connection. A proxy script is not
 * evaluated: such downloads go out as the JVM's own proxy settings say.
 */
public class DownloadManager {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final int TIMEOUT = 60000;
    private static final int MAX_REDIRECTS = 5;

    private static DownloadManager instance;

    /** The proxy type: 1 direct, 2 manual proxy, 3 closed network, 4 proxy script; 0 not known. */
    public static int proxyType = 0;

    /** The proxy given by setProxyConfiguration, or null to use the stored one. */
    private Properties proxyConfiguration;

    /** Whether the server is in a closed network (no internet), as the proxy settings were validated. */
    private Boolean closedNetwork = Boolean.FALSE;

    public static synchronized DownloadManager getInstance() throws DataAccessException {
        if (instance == null) {
            instance = new DownloadManager();
            final String storedType = SyMUtil.getSyMParameter("proxyType");
            if (proxyType == 0 && storedType != null) {
                proxyType = Integer.parseInt(storedType);
            }
            instance.closedNetwork = Boolean.valueOf(SyMUtil.getSyMParameter("is-closed-netowrk"));
        }
        return instance;
    }

    /**
     * Downloads the URL into the file (its folders are made). Redirects are followed, also
     * between http and https.
     */
    public DownloadStatus downloadFile(final String url, final String destination, final SSLValidationType[] validations) {
        try {
            URL location = new URL(url);
            HttpURLConnection con = null;
            for (int redirects = 0; ; redirects++) {
                con = this.open(location);
                con.setInstanceFollowRedirects(false);
                final int code = con.getResponseCode();
                if (code >= 300 && code < 400 && con.getHeaderField("Location") != null && redirects < MAX_REDIRECTS) {
                    location = new URL(location, con.getHeaderField("Location"));
                    con.disconnect();
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    LOGGER.log(Level.WARNING, "Download of {0} failed: HTTP {1}", new Object[] {url, String.valueOf(code)});
                    con.disconnect();
                    return new DownloadStatus(code);
                }
                break;
            }
            final File file = new File(destination);
            if (file.getAbsoluteFile().getParentFile() != null) {
                file.getAbsoluteFile().getParentFile().mkdirs();
            }
            final File part = new File(file.getPath() + ".part");
            try (InputStream in = con.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            LOGGER.log(Level.INFO, "Downloaded {0} to {1}", new Object[] {url, destination});
            return new DownloadStatus(DownloadStatus.SUCCESS);
        } catch (IOException | RuntimeException ex) {
            LOGGER.log(Level.WARNING, "Download of " + url + " failed", ex);
            return new DownloadStatus(DownloadStatus.CONNECTION_FAILED);
        }
    }

    private HttpURLConnection open(final URL url) throws IOException {
        final Properties proxy = this.getProxy();
        final String host = proxy.getProperty("proxyHost", "");
        final URLConnection con;
        if ("1".equals(proxy.getProperty("proxyScriptEna"))) {
            LOGGER.log(Level.INFO, "Proxy scripts are not evaluated; {0} goes out as the JVM's proxy settings say", url);
            con = url.openConnection();
        } else if (!host.isEmpty()) {
            final int port = Integer.parseInt(proxy.getProperty("proxyPort", "80").trim());
            con = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
            final String user = proxy.getProperty("proxyUser", "");
            if (!user.isEmpty()) {
                final char[] password = proxy.getProperty("proxyPass", "").toCharArray();
                ((HttpURLConnection) con).setAuthenticator(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return this.getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password) : null;
                    }
                });
            }
        } else {
            con = url.openConnection(Proxy.NO_PROXY);
        }
        if (!(con instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL: " + url);
        }
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        return (HttpURLConnection) con;
    }

    /** The proxy in force: the one given by setProxyConfiguration, else the stored one for type 2. */
    private Properties getProxy() throws IOException {
        if (this.proxyConfiguration != null) {
            return this.proxyConfiguration;
        }
        final Properties proxy = new Properties();
        if (proxyType == 2 || proxyType == 4) {
            try {
                final DataObject proxyDO = DataAccess.get("ProxyConfiguration", (Criteria) null);
                if (!proxyDO.isEmpty()) {
                    final Row row = proxyDO.getFirstRow("ProxyConfiguration");
                    final boolean script = row.get("PROXYSCRIPT_ENABLED") != null && ((Number) row.get("PROXYSCRIPT_ENABLED")).intValue() == 1;
                    if (script) {
                        proxy.setProperty("proxyScriptEna", "1");
                    } else if (row.get("HTTPPROXYHOST") != null) {
                        proxy.setProperty("proxyHost", String.valueOf(row.get("HTTPPROXYHOST")));
                        proxy.setProperty("proxyPort", String.valueOf(row.get("HTTPPROXYPORT")));
                        if (row.get("HTTPPROXYUSER") != null) {
                            proxy.setProperty("proxyUser", String.valueOf(row.get("HTTPPROXYUSER")));
                            proxy.setProperty("proxyPass", row.get("HTTPPROXYPASSWORD") == null ? "" : String.valueOf(row.get("HTTPPROXYPASSWORD")));
                        }
                    }
                }
            } catch (DataAccessException ex) {
                throw new IOException("Cannot read the proxy settings: " + ex.getMessage(), ex);
            }
        }
        return proxy;
    }

    /** Marks the server as in a closed network (no internet) or not. */
    public void setNetworkType(final Boolean isClosedNetwork) {
        this.closedNetwork = isClosedNetwork;
    }

    /** Uses the given proxy for the downloads from now on (an empty proxyHost: direct). */
    public void setProxyConfiguration(final Properties proxy) {
        this.proxyConfiguration = (Properties) proxy.clone();
    }

    public void setProxyType(final int type) {
        proxyType = type;
    }
}
