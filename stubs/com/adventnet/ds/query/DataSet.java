package com.adventnet.ds.query;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for DataSet of the host's query API: the rows of a select, read one at a time. A value
 * is found by its column alias or column name (ignoring case), by table.column, or by its
 * 1-based position.
 */
public class DataSet {

    private final PreparedStatement statement;
    private final ResultSet resultSet;
    private final Map<String, Integer> labels = new HashMap<>();

    public DataSet(final PreparedStatement statement, final ResultSet resultSet) throws SQLException {
        this.statement = statement;
        this.resultSet = resultSet;
        final ResultSetMetaData meta = resultSet.getMetaData();
        for (int i = meta.getColumnCount(); i >= 1; i--) {
            this.labels.put(meta.getColumnLabel(i).toUpperCase(Locale.ROOT), i);
            final String table = meta.getTableName(i);
            if (table != null && !table.isEmpty()) {
                this.labels.put(table.toUpperCase(Locale.ROOT) + "." + meta.getColumnName(i).toUpperCase(Locale.ROOT), i);
            }
        }
    }

    public boolean next() throws SQLException {
        return this.resultSet.next();
    }

    /** The value under the given alias or name (a String), or at the given position (an int). */
    public Object getValue(final Object column) throws QueryConstructionException, SQLException {
        final int index;
        if (column instanceof Number) {
            index = ((Number) column).intValue();
        } else {
            final Integer found = this.labels.get(String.valueOf(column).toUpperCase(Locale.ROOT));
            if (found == null) {
                throw new QueryConstructionException("No column " + column + " in the result", null);
            }
            index = found;
        }
        final Object value = this.resultSet.getObject(index);
        if (value instanceof Clob) {
            final Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        return value;
    }

    public String getAsString(final String column) throws QueryConstructionException, SQLException {
        final Object value = this.getValue(column);
        return value == null ? null : value.toString();
    }

    public void close() throws SQLException {
        try {
            this.resultSet.close();
        } finally {
            this.statement.close();
        }
    }
}
