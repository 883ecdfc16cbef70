/*
 * Stores meta-data parameters and repository entries in tables keyed by customer, with id 0
 * holding the global rows, and writes them on request as XML under the web application's
 * client-data folder. global-meta-data.xml is built from the id-0 rows, while master-meta-data.xml
 * and each domain's meta-data.xml are built from the same rows of that customer, so their content
 * is the same. The all-customers methods walk CustomerInfo in id order. A database or file failure
 * while writing becomes SyMException 1001, but a failure while listing customers becomes
 * IllegalStateException.
 */
package com.adventnet.sym.server.deploy;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import host.Database;
import host.Settings;

/**
 * Stand-in for DCMetaDataUtil of the host's server framework: the folders of the data agents
 * fetch from the web application (the client data parent is webapps/BrowserManager, with
 * client-data/ and client-data/&lt;customer&gt;/ below it), and the meta-data files that tell
 * agents what changed: parameters and repository files, kept in tables MetaDataParams and
 * MetaDataRepository and written as XML (global-meta-data.xml in client-data/,
 * master-meta-data.xml per customer, meta-data.xml per domain).
 */
public class DCMetaDataUtil {

    public static final int DS_CUSTOMER_WISE_DATA = 1;

    public static final int DS_GLOBAL_DATA = 2;

    public static final int DS_PREGLOBAL_DATA = 3;

    private static final Long GLOBAL = 0L;
    private static final DCMetaDataUtil INSTANCE = new DCMetaDataUtil();

    public static DCMetaDataUtil getInstance() {
        return INSTANCE;
    }

    public String getClientDataParentDir() {
        return Settings.home().getAbsolutePath() + File.separator + "webapps" + File.separator + "BrowserManager";
    }

    public String getClientDataDir() {
        return this.getClientDataParentDir() + File.separator + "client-data";
    }

    /** The client-data folder as agents address it, relative to the web application. */
    public String getClientDataDirRelative() {
        return File.separator + "client-data";
    }

    public String getClientDataDirRelative(final Long customerId) {
        return this.getClientDataDirRelative() + File.separator + customerId;
    }

    public void addOrUpdateMetaDataParam(final String name, final String value) {
        this.addOrUpdateMasterMetaDataParam(name, value, GLOBAL);
    }

    public void addOrUpdateMasterMetaDataParam(final String name, final String value, final Long customerId) {
        host.Sql.update("MERGE INTO MetaDataParams (CUSTOMER_ID, PARAM_NAME, PARAM_VALUE) KEY (CUSTOMER_ID, PARAM_NAME) VALUES (?, ?, ?)", customerId, name, value);
    }

    /** Lists a file (its folder relative to the web application, and name) in the customer's meta data. */
    public void addOrUpdateMasterRepository(final String name, final Object relativePath, final String fileName, final Object dataScope, final Long customerId)
            throws SyMException {
        host.Sql.update("MERGE INTO MetaDataRepository (CUSTOMER_ID, NAME, PATH, FILE_NAME, DATA_SCOPE) KEY (CUSTOMER_ID, NAME) VALUES (?, ?, ?, ?, ?)",
                customerId, name, relativePath == null ? null : String.valueOf(relativePath), fileName, dataScope);
    }

    public void addOrUpdateMasterRepositoryForAllCustomers(final String name, final Object relativePath, final String fileName, final Object dataScope)
            throws SyMException {
        for (final Long customerId : customers()) {
            this.addOrUpdateMasterRepository(name, relativePath, fileName, dataScope, customerId);
        }
    }

    /** Writes client-data/global-meta-data.xml. */
    public void generateMetaData() throws SyMException {
        write(GLOBAL, new File(this.getClientDataDir(), "global-meta-data.xml"));
    }

    /** Writes the meta data of a customer's domain, in its folder under the customer's client data. */
    public void generateMetaData(final Long customerId, final String domainName) throws SyMException {
        write(customerId, new File(this.getClientDataDir() + File.separator + customerId + File.separator + "domains" + File.separator + domainName, "meta-data.xml"));
    }

    /** Writes client-data/&lt;customer&gt;/master-meta-data.xml. */
    public void generateMasterMetaData(final Long customerId) throws SyMException {
        write(customerId, new File(this.getClientDataDir() + File.separator + customerId, "master-meta-data.xml"));
    }

    public void generateMasterMetaDataForAllCustomers() throws SyMException {
        for (final Long customerId : customers()) {
            this.generateMasterMetaData(customerId);
        }
    }

    private static List<Long> customers() {
        final List<Long> ids = new ArrayList<>();
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement("SELECT CUSTOMER_ID FROM CustomerInfo ORDER BY CUSTOMER_ID");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return ids;
    }

    private static void write(final Long customerId, final File file) throws SyMException {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MetaData>\n");
        try (Connection con = Database.getConnection()) {
            try (PreparedStatement ps = con.prepareStatement("SELECT PARAM_NAME, PARAM_VALUE FROM MetaDataParams WHERE CUSTOMER_ID = ? ORDER BY PARAM_NAME")) {
                ps.setLong(1, customerId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        xml.append("  <Param name=\"").append(escape(rs.getString(1))).append("\" value=\"").append(escape(rs.getString(2))).append("\"/>\n");
                    }
                }
            }
            try (PreparedStatement ps = con.prepareStatement("SELECT NAME, PATH, FILE_NAME, DATA_SCOPE FROM MetaDataRepository WHERE CUSTOMER_ID = ? ORDER BY NAME")) {
                ps.setLong(1, customerId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        xml.append("  <Repository name=\"").append(escape(rs.getString(1))).append("\" path=\"").append(escape(rs.getString(2)))
                                .append("\" file=\"").append(escape(rs.getString(3))).append("\" scope=\"").append(rs.getInt(4)).append("\"/>\n");
                    }
                }
            }
            xml.append("</MetaData>\n");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        } catch (SQLException | IOException ex) {
            throw new SyMException(1001, ex);
        }
    }

    private static String escape(final String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
