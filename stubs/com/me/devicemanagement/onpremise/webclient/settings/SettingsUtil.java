package com.me.devicemanagement.onpremise.webclient.settings;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import host.Parameters;
import host.Schema;

/**
 * Stand-in for SettingsUtil of the host's on-premise server framework: the mail server settings
 * (one SmtpConfiguration row) and the proxy settings (the SyM parameters proxyType and
 * proxy_defined, and one ProxyConfiguration row for a manual proxy or a proxy script).
 */
public class SettingsUtil {

    /** Proxy types: 1 direct connection, 2 manual proxy, 3 no internet (closed network), 4 proxy script. */
    private static final int MANUAL_PROXY = 2;
    private static final int CLOSED_NETWORK = 3;
    private static final int PROXY_SCRIPT = 4;

    public static DataObject getProxyDO() throws DataAccessException {
        return DataAccess.get("ProxyConfiguration", (Criteria) null);
    }

    public static DataObject getSmtpDO() throws DataAccessException {
        return DataAccess.get("SmtpConfiguration", (Criteria) null);
    }

    /**
     * Stores the mail server settings: each property whose name (case ignored) is a column of
     * SmtpConfiguration. A settings change without PASSWORD keeps the stored password.
     */
    public static synchronized void saveSmtpConfig(final Properties settings) throws SyMException {
        try {
            storeSmtpConfig(settings);
        } catch (DataAccessException ex) {
            throw new SyMException(1001, "Cannot save the mail server settings: " + ex.getMessage(), ex);
        }
    }

    private static void storeSmtpConfig(final Properties settings) throws DataAccessException {
        final DataObject dataObject = getSmtpDO();
        Row row = dataObject.getRow("SmtpConfiguration");
        final boolean isNew = row == null;
        if (isNew) {
            row = new Row("SmtpConfiguration");
        }
        for (final String column : Schema.columns("SmtpConfiguration")) {
            for (final Object key : settings.keySet()) {
                if (String.valueOf(key).toUpperCase(Locale.ROOT).equals(column.toUpperCase(Locale.ROOT))) {
                    final Object value = settings.get(key);
                    row.set(column, value == org.json.JSONObject.NULL ? null : value);
                }
            }
        }
        if (isNew) {
            dataObject.addRow(row);
        } else {
            dataObject.updateRow(row);
        }
        DataAccess.update(dataObject);
    }

    /**
     * Saves the proxy settings (proxy.get("proxyF"): proxyType, proxyHost, proxyPort, proxyScript,
     * userName, password, isPasswordModified with temporary_value the stored password, and the FTP
     * proxy: ftp_same_as_http, ftpProxyHost, ftpProxyPort, ftpProxyUserName, ftpProxyPassword,
     * isFtpPasswordModified with ftp_temporary_value). The download manager takes the new type, and
     * the proxy listeners are told. The second argument is not used by this stand-in (the module
     * passes false).
     */
    public static synchronized void saveProxyAPI(final HashMap proxy, final boolean unused) throws DataAccessException {
        final HashMap settings = (HashMap) proxy.get("proxyF");
        final int proxyType = Integer.parseInt(String.valueOf(settings.get("proxyType")).trim());
        final DataObject dataObject = getProxyDO();
        Row row = dataObject.getRow("ProxyConfiguration");
        if (proxyType == MANUAL_PROXY || proxyType == PROXY_SCRIPT) {
            final boolean isNew = row == null;
            if (isNew) {
                row = new Row("ProxyConfiguration");
            }
            if (proxyType == PROXY_SCRIPT) {
                row.set("PROXYSCRIPT", text(settings.get("proxyScript")));
                row.set("PROXYSCRIPT_ENABLED", 1);
                row.set("HTTPPROXYHOST", null);
                row.set("HTTPPROXYPORT", null);
            } else {
                row.set("PROXYSCRIPT", null);
                row.set("PROXYSCRIPT_ENABLED", 0);
                row.set("HTTPPROXYHOST", text(settings.get("proxyHost")));
                row.set("HTTPPROXYPORT", number(settings.get("proxyPort")));
            }
            final String user = text(settings.get("userName"));
            row.set("HTTPPROXYUSER", user);
            row.set("HTTPPROXYPASSWORD", user == null ? null : password(settings.get("isPasswordModified"), settings.get("password"),
                    settings.get("temporary_value")));
            if (Boolean.parseBoolean(String.valueOf(settings.get("ftp_same_as_http")))) {
                final boolean sameHost = text(settings.get("ftpProxyHost")) == null;
                row.set("FTPPROXYHOST", sameHost ? row.get("HTTPPROXYHOST") : text(settings.get("ftpProxyHost")));
                row.set("FTPPROXYPORT", sameHost ? row.get("HTTPPROXYPORT") : number(settings.get("ftpProxyPort")));
                row.set("FTPPROXYUSER", sameHost ? user : text(settings.get("ftpProxyUserName")));
                row.set("FTPPROXYPASSWORD", sameHost ? row.get("HTTPPROXYPASSWORD")
                        : password(settings.get("isFtpPasswordModified"), settings.get("ftpProxyPassword"), settings.get("ftp_temporary_value")));
            } else {
                row.set("FTPPROXYHOST", null);
                row.set("FTPPROXYPORT", null);
                row.set("FTPPROXYUSER", null);
                row.set("FTPPROXYPASSWORD", null);
            }
            if (isNew) {
                dataObject.addRow(row);
            } else {
                dataObject.updateRow(row);
            }
        } else if (row != null) {
            dataObject.deleteRow(row);
        }
        DataAccess.update(dataObject);
        Parameters.set("proxyType", String.valueOf(proxyType));
        Parameters.set("proxy_defined", "true");
        final Properties inForce = new Properties();
        inForce.setProperty("proxyHost", "");
        if (proxyType == MANUAL_PROXY || proxyType == PROXY_SCRIPT) {
            copy(row, "HTTPPROXYHOST", inForce, "proxyHost");
            copy(row, "HTTPPROXYPORT", inForce, "proxyPort");
            copy(row, "HTTPPROXYUSER", inForce, "proxyUser");
            copy(row, "HTTPPROXYPASSWORD", inForce, "proxyPass");
            copy(row, "PROXYSCRIPT", inForce, "proxyScript");
            inForce.setProperty("proxyScriptEna", String.valueOf(row.get("PROXYSCRIPT_ENABLED")));
        }
        final DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.setProxyConfiguration(inForce);
        downloadManager.setProxyType(proxyType);
        downloadManager.setNetworkType(proxyType == CLOSED_NETWORK);
        ProxyConfiguredHandler.getInstance().invokeProxyConfiguredListeners();
    }

    private static void copy(final Row row, final String column, final Properties props, final String name) {
        if (row.get(column) != null) {
            props.setProperty(name, String.valueOf(row.get(column)));
        }
    }

    /** The new password when it was changed (the default), else the stored one. */
    private static String password(final Object modified, final Object password, final Object stored) {
        final boolean isModified = modified == null || Boolean.parseBoolean(String.valueOf(modified));
        return isModified ? text(password) : text(stored);
    }

    private static String text(final Object value) {
        return value == null || value == org.json.JSONObject.NULL || String.valueOf(value).isEmpty() ? null : String.valueOf(value);
    }

    private static Integer number(final Object value) {
        final String text = text(value);
        return text == null ? null : Integer.valueOf(text.trim());
    }
}
