package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.PatchDataBaseSettingAPI;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import host.Parameters;
import host.Sql;

/**
 * Stand-in for the host's domain validation task: checks that the server reaches each domain of
 * the product's domain exception list (the product's class of the setting patch.settings.class
 * picks the domains), through the proxy the server is set to use. Each domain's outcome goes to
 * DCDomainExceptionList (STATUS 4 waiting, 3 being checked, 1 reachable, 2 failed, with the
 * reason in REMARKS); the SyM parameter &lt;urlType&gt;_domain_validation reads in_progress while
 * the check runs, then success when every domain answered, else failed. Task properties: urlType,
 * DBUpdateValidation ("true" checks only the domains newer than the last validated version).
 */
public class DomainValidator implements SchedulerExecutionInterface {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final int TIMEOUT = 10000;
    static final int REACHABLE = 1;
    static final int FAILED = 2;
    static final int IN_PROGRESS = 3;
    static final int WAITING = 4;

    @Override
    public void executeTask(final Properties props) {
        final String urlType = props.getProperty("urlType");
        final String statusParam = urlType + "_domain_validation";
        Parameters.set(statusParam, "in_progress");
        boolean allReached = true;
        try {
            final PatchDataBaseSettingAPI product = product();
            final Long[] ids = product.getSupportedDomainIdList(urlType);
            final Criteria criteria = product.getDomainExceptionListCri(urlType, Boolean.valueOf(props.getProperty("DBUpdateValidation", "false")), ids);
            final List domains = product.getDomainExceptionList(criteria, urlType);
            for (final Object domain : domains) {
                this.setStatus((Properties) domain, WAITING, null);
            }
            for (final Object item : domains) {
                final Properties domain = (Properties) item;
                this.setStatus(domain, IN_PROGRESS, null);
                try {
                    final int code = this.reach(domain.getProperty("URLDOMAIN"));
                    this.setStatus(domain, REACHABLE, "HTTP " + code);
                } catch (IOException ex) {
                    allReached = false;
                    this.setStatus(domain, FAILED, ex.toString());
                }
            }
            Parameters.set(statusParam, allReached ? "success" : "failed");
            product.performActionAfterDomainValidation();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Domain validation failed", ex);
            Parameters.set(statusParam, "failed");
        }
    }

    /** Connects to the domain over HTTP; any answer counts. Returns the status code. */
    private int reach(final String domain) throws IOException {
        final URL url = new URL(domain.contains("://") ? domain : "http://" + domain + "/");
        final String proxyType = Parameters.get("proxyType");
        if ("3".equals(proxyType)) {
            throw new IOException("The server is set as having no internet connection");
        }
        Proxy proxy = Proxy.NO_PROXY;
        String credentials = null;
        if ("2".equals(proxyType)) {
            final Row row;
            try {
                row = DataAccess.get("ProxyConfiguration", (Criteria) null).getFirstRow("ProxyConfiguration");
            } catch (DataAccessException ex) {
                throw new IOException("Cannot read the proxy settings: " + ex.getMessage(), ex);
            }
            if (row != null && row.get("HTTPPROXYHOST") != null) {
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(String.valueOf(row.get("HTTPPROXYHOST")),
                        Integer.parseInt(String.valueOf(row.get("HTTPPROXYPORT")))));
                if (row.get("HTTPPROXYUSER") != null) {
                    credentials = row.get("HTTPPROXYUSER") + ":" + (row.get("HTTPPROXYPASSWORD") == null ? "" : row.get("HTTPPROXYPASSWORD"));
                }
            }
        }
        final HttpURLConnection con = (HttpURLConnection) url.openConnection(proxy);
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        con.setInstanceFollowRedirects(false);
        if (credentials != null) {
            con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        try {
            return con.getResponseCode();
        } finally {
            con.disconnect();
        }
    }

    private void setStatus(final Properties domain, final int status, final String remarks) {
        final Long urlId = Long.valueOf(domain.getProperty("URLID"));
        if (Sql.update("UPDATE DCDomainExceptionList SET STATUS = ?, REMARKS = ?, VALIDATED_TIME = ? WHERE URLID = ?", status, remarks,
                System.currentTimeMillis(), urlId) == 0) {
            Sql.update("INSERT INTO DCDomainExceptionList (URLID, URLTYPE, URLDOMAIN, STATUS, REMARKS, VALIDATED_TIME) VALUES (?, ?, ?, ?, ?, ?)", urlId,
                    Integer.valueOf(domain.getProperty("URLTYPE")), domain.getProperty("URLDOMAIN"), status, remarks, System.currentTimeMillis());
        }
    }

    private static PatchDataBaseSettingAPI product() throws ReflectiveOperationException {
        final String className = host.Main.getInstance().getSetting("patch.settings.class");
        if (className == null || className.trim().isEmpty()) {
            throw new IllegalStateException("No product class gives the domain exception list (setting patch.settings.class)");
        }
        return (PatchDataBaseSettingAPI) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    }
}
