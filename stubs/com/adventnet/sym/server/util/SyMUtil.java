package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import host.Database;
import host.Parameters;
import host.Settings;
import host.Sql;

/**
 * Stand-in for SyMUtil of the host's server framework: the server's parameters (server-wide and
 * per user), the server's own details (table DCServerInfo), the product and installation
 * properties, and the persistence.
 */
public class SyMUtil {

    private static final SyMUtil INSTANCE = new SyMUtil();
    private static final Persistence PERSISTENCE = new Persistence();

    public static SyMUtil getInstance() {
        return INSTANCE;
    }

    public static Persistence getPersistence() throws DataAccessException {
        return PERSISTENCE;
    }

    public static String getSyMParameter(final String name) {
        return Parameters.get(name);
    }

    public static void updateSyMParameter(final String name, final String value) {
        Parameters.set(name, value);
    }

    public static String getUserParameter(final Long userId, final String name) throws SyMException {
        return Parameters.getForUser(userId, name);
    }

    public static void updateUserParameter(final Long userId, final String name, final Object value) throws SyMException {
        Parameters.setForUser(userId, name, value == null ? null : String.valueOf(value));
    }

    /** The server's details, by column of DCServerInfo (empty before they are stored). */
    public static Properties getDCServerInfo() {
        final Properties props = new Properties();
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement("SELECT * FROM DCServerInfo");
                ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                final ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if (rs.getObject(i) != null) {
                        props.put(meta.getColumnName(i), rs.getObject(i));
                    }
                }
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return props;
    }

    /** Stores the server's details: each property whose name is a column of DCServerInfo. */
    public static void addOrUpdateDCServerInfo(final Properties props) {
        final List<String> columns = new ArrayList<>();
        final List<Object> values = new ArrayList<>();
        for (final String column : host.Schema.columns("DCServerInfo")) {
            if (props.containsKey(column)) {
                columns.add(Sql.quote(column));
                values.add(host.Schema.coerce(props.get(column), host.Schema.table("DCServerInfo").type(column)));
            }
        }
        try (Connection con = Database.getConnection()) {
            try (PreparedStatement ps = con.prepareStatement("DELETE FROM DCServerInfo")) {
                ps.executeUpdate();
            }
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO DCServerInfo (" + String.join(", ", columns) + ") VALUES ("
                    + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")")) {
                for (int i = 0; i < values.size(); i++) {
                    ps.setObject(i + 1, values.get(i));
                }
                ps.executeUpdate();
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    public static String getCanonicalPath(final String path) throws IOException {
        return new File(path).getCanonicalPath();
    }

    public static String getDefaultTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /** The server home. */
    public static String getInstallationDir() {
        return Settings.home().getAbsolutePath();
    }

    /** An installation property: "it" the installation time, "lc" the login count. */
    public static String getInstallationProperty(final String key) {
        return Settings.installation(key);
    }

    public static String getProductProperty(final String key) {
        return Settings.product(key);
    }

    public static String getServerOS() {
        return System.getProperty("os.name");
    }

    /** The edition the licence gives (see LicenseProvider). */
    public Object getProductMode() {
        return com.me.devicemanagement.framework.server.license.LicenseProvider.getInstance().getLicenseType();
    }
}
