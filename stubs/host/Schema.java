/*
 * Reads a table's columns, their mapped SQL types, its identity columns and its primary key from
 * the database's INFORMATION_SCHEMA (schema PUBLIC) on first use, and caches them in a shared map
 * under the upper-cased name. A table the database lacks is not cached, so each lookup of it
 * queries again, and reset empties the cache so that later lookups reread it. coerce turns a value
 * into the Java type of the mapped SQL type and hands back the unchanged value when it does not
 * convert.
 */
package host;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's table meta data: the columns, their SQL types, the primary key and the
 * generated columns of each table, read from the database's information schema. Table and column
 * names ignore case.
 */
public final class Schema {

    private static final Map<String, TableInfo> TABLES = new ConcurrentHashMap<>();

    private Schema() {
    }

    /** The meta data of one table. */
    public static final class TableInfo {
        public final String name;
        public final List<String> columns = new ArrayList<>();
        public final Map<String, Integer> types = new ConcurrentHashMap<>();
        public final List<String> primaryKey = new ArrayList<>();
        public final List<String> generated = new ArrayList<>();

        TableInfo(final String name) {
            this.name = name;
        }

        public Integer type(final String column) {
            return column == null ? null : this.types.get(column.toUpperCase(Locale.ROOT));
        }
    }

    /** Returns the table's meta data, or null when the database has no such table. */
    public static TableInfo table(final String name) {
        if (name == null) {
            return null;
        }
        final String key = name.toUpperCase(Locale.ROOT);
        TableInfo info = TABLES.get(key);
        if (info == null) {
            info = load(key);
            if (info != null) {
                TABLES.put(key, info);
            }
        }
        return info;
    }

    /** Forgets what was read, e.g. after the tables were created. */
    public static void reset() {
        TABLES.clear();
    }

    public static List<String> columns(final String table) {
        final TableInfo info = table(table);
        return info == null ? Collections.emptyList() : info.columns;
    }

    /**
     * Converts a value to the Java type of a column of the given SQL type (Long for BIGINT,
     * Integer for INTEGER, Boolean, Double, String); null and JSONObject.NULL give null. A value
     * that does not convert is handed back as it is, and the database reports it.
     */
    public static Object coerce(final Object value, final Integer type) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return null;
        }
        if (type == null || value instanceof com.adventnet.persistence.internal.UniqueValueHolder) {
            return value;
        }
        try {
            switch (type) {
                case Types.BIGINT:
                    if (value instanceof Number) {
                        return ((Number) value).longValue();
                    } else if (value instanceof Boolean) {
                        return (Boolean) value ? 1L : 0L;
                    }
                    return Long.valueOf(value.toString().trim());
                case Types.INTEGER:
                    if (value instanceof Number) {
                        return ((Number) value).intValue();
                    } else if (value instanceof Boolean) {
                        return (Boolean) value ? 1 : 0;
                    }
                    return Integer.valueOf(value.toString().trim());
                case Types.DOUBLE:
                    if (value instanceof Number) {
                        return ((Number) value).doubleValue();
                    }
                    return Double.valueOf(value.toString().trim());
                case Types.BOOLEAN:
                    if (value instanceof Boolean) {
                        return value;
                    } else if (value instanceof Number) {
                        return ((Number) value).intValue() != 0;
                    }
                    final String text = value.toString().trim();
                    if (text.equalsIgnoreCase("true") || text.equals("1")) {
                        return Boolean.TRUE;
                    } else if (text.equalsIgnoreCase("false") || text.equals("0")) {
                        return Boolean.FALSE;
                    }
                    return value;
                case Types.VARCHAR:
                    return value instanceof String ? value : value.toString();
                default:
                    return value;
            }
        } catch (NumberFormatException ex) {
            return value;
        }
    }

    private static TableInfo load(final String key) {
        try (Connection con = Database.getConnection()) {
            TableInfo info = null;
            try (PreparedStatement ps = con.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE, IS_IDENTITY FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
                ps.setString(1, key);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        if (info == null) {
                            info = new TableInfo(key);
                        }
                        final String column = rs.getString(1);
                        info.columns.add(column);
                        info.types.put(column, sqlType(rs.getString(2)));
                        if ("YES".equalsIgnoreCase(rs.getString(3))) {
                            info.generated.add(column);
                        }
                    }
                }
            }
            if (info != null) {
                try (PreparedStatement ps = con.prepareStatement("SELECT k.COLUMN_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c"
                        + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_NAME = c.CONSTRAINT_NAME AND k.TABLE_NAME = c.TABLE_NAME"
                        + " AND k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA"
                        + " WHERE c.TABLE_SCHEMA = 'PUBLIC' AND c.TABLE_NAME = ? AND c.CONSTRAINT_TYPE = 'PRIMARY KEY' ORDER BY k.ORDINAL_POSITION")) {
                    ps.setString(1, key);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            info.primaryKey.add(rs.getString(1));
                        }
                    }
                }
            }
            return info;
        } catch (SQLException ex) {
            throw new IllegalStateException("Cannot read the columns of " + key, ex);
        }
    }

    private static int sqlType(final String dataType) {
        final String t = dataType.toUpperCase(Locale.ROOT);
        if (t.equals("BIGINT")) {
            return Types.BIGINT;
        } else if (t.equals("INTEGER") || t.equals("SMALLINT") || t.equals("TINYINT")) {
            return Types.INTEGER;
        } else if (t.equals("BOOLEAN")) {
            return Types.BOOLEAN;
        } else if (t.startsWith("DOUBLE") || t.equals("REAL") || t.startsWith("DECFLOAT") || t.startsWith("NUMERIC") || t.startsWith("FLOAT")) {
            return Types.DOUBLE;
        } else if (t.contains("BINARY") || t.contains("BLOB")) {
            return Types.VARBINARY;
        } else if (t.startsWith("TIMESTAMP")) {
            return Types.TIMESTAMP;
        }
        return Types.VARCHAR;
    }
}
