package host;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL with parameters for the host's own tables (users, roles, API keys), where a stand-in needs
 * more than one value back: the rows of a select, or the key an insert generated.
 */
public final class Rows {

    private Rows() {
    }

    /** The rows of an SQL select with parameters, each as its column values. */
    public static List<Object[]> query(final String sql, final Object... params) {
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            final List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                final int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    final Object[] row = new Object[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + " in " + sql, ex);
        }
    }

    /** The first column of every row, as Long (null stays null). */
    public static List<Long> longs(final String sql, final Object... params) {
        final List<Long> values = new ArrayList<>();
        for (final Object[] row : query(sql, params)) {
            values.add(row[0] == null ? null : ((Number) row[0]).longValue());
        }
        return values;
    }

    /** The first column of the first row as Long; null when there is no row. */
    public static Long firstLong(final String sql, final Object... params) {
        final List<Long> values = longs(sql, params);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Runs an SQL insert with parameters and returns the key the database generated. */
    public static Long insert(final String sql, final Object... params) {
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, params);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + " in " + sql, ex);
        }
    }

    private static void bind(final PreparedStatement ps, final Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
