package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import host.Database;
import host.Schema;
import host.Sql;

/**
 * Stand-in for DataAccess of the host's persistence: reads tables into DataObjects and writes a
 * DataObject's changes, update queries and delete queries to the database, as SQL with
 * parameters. The writes of one call go in one transaction (or in the thread's transaction).
 */
public class DataAccess {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");

    public static DataObject constructDataObject() {
        return new DataObject();
    }

    public static javax.transaction.TransactionManager getTransactionManager() {
        return Database.getTransactions();
    }

    /** Reads the query's rows; each selected table's rows go under its name (or alias). */
    public static DataObject get(final SelectQuery query) throws DataAccessException {
        final Sql.Statement sql = Sql.selectRows(query);
        final DataObject dataObject = new DataObject();
        for (final com.adventnet.ds.query.Join join : query.getJoins()) {
            dataObject.addJoin(join.getBaseTable().getTableName(), join.getBaseTableColumns(), join.getReferencedTable().getTableName(),
                    join.getReferencedTableColumns());
        }
        final Map<String, Set<List<Object>>> seen = new LinkedHashMap<>();
        try (Connection con = Database.getConnection(); PreparedStatement ps = prepare(con, sql)) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final Map<String, Map<String, Object>> byAlias = new LinkedHashMap<>();
                    for (int i = 0; i < sql.columns.size(); i++) {
                        final String[] c = sql.columns.get(i);
                        byAlias.computeIfAbsent(c[0], k -> new LinkedHashMap<>()).put(c[2], read(rs.getObject(i + 1)));
                    }
                    for (final Map.Entry<String, Map<String, Object>> e : byAlias.entrySet()) {
                        if (e.getValue().values().stream().allMatch(v -> v == null)) {
                            continue;
                        }
                        final String tableName = tableOf(sql, e.getKey());
                        final Row row = Row.stored(tableName, e.getValue());
                        final List<Object> key = row.key() != null ? row.key() : new ArrayList<>(e.getValue().values());
                        if (seen.computeIfAbsent(e.getKey(), k -> new HashSet<>()).add(key)) {
                            dataObject.addStoredRow(e.getKey().equalsIgnoreCase(tableName) ? tableName : e.getKey(), row);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            throw new DataAccessException(ex.getMessage() + " in " + sql, ex);
        }
        return dataObject;
    }

    private static String tableOf(final Sql.Statement sql, final String alias) {
        for (final String[] c : sql.columns) {
            if (c[0].equals(alias)) {
                return c[1];
            }
        }
        return alias;
    }

    public static DataObject get(final String tableName, final Criteria criteria) throws DataAccessException {
        final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /** The rows of the table that hold every value the given row sets. */
    static DataObject get(final String tableName, final Row condition) throws DataAccessException {
        return get(tableName, criteriaOf(tableName, condition.values()));
    }

    private static Criteria criteriaOf(final String tableName, final Map<String, Object> values) {
        Criteria criteria = new Criteria();
        for (final Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof UniqueValueHolder) {
                v = ((UniqueValueHolder) v).getValue();
                if (v == null) {
                    continue;
                }
            }
            criteria = criteria.and(new Criteria(Column.getColumn(tableName, e.getKey()), v, QueryConstants.EQUAL));
        }
        return criteria;
    }

    /** Writes the DataObject's added rows, and its other changes; hands it back. */
    public static DataObject add(final DataObject dataObject) throws DataAccessException {
        write(dataObject);
        return dataObject;
    }

    /** Writes a DataObject's changes, or runs an UpdateQuery. */
    public static void update(final Object update) throws DataAccessException {
        if (update instanceof UpdateQuery) {
            execute(Sql.update((UpdateQuery) update));
        } else {
            write((DataObject) update);
        }
    }

    /** Deletes by a Criteria (on its column's table), a Row (by its key) or a DeleteQuery. */
    public static void delete(final Object delete) throws DataAccessException {
        if (delete instanceof DeleteQuery) {
            execute(Sql.delete((DeleteQuery) delete));
        } else if (delete instanceof Row) {
            final Row row = (Row) delete;
            final DataObject dataObject = new DataObject();
            dataObject.deletedRows().add(row.isStored() ? row : Row.stored(row.getTableName(), row.values()));
            write(dataObject);
        } else {
            final Criteria criteria = (Criteria) delete;
            delete(tableOf(criteria), criteria);
        }
    }

    private static String tableOf(final Criteria criteria) {
        return criteria.getOperator() != null ? tableOf(criteria.getLeftCriteria()) : criteria.getColumn().getTableAlias();
    }

    public static void delete(final String tableName, final Criteria criteria) throws DataAccessException {
        final DeleteQuery query = new DeleteQueryImpl(tableName);
        query.setCriteria(criteria);
        execute(Sql.delete(query));
    }

    private static PreparedStatement prepare(final Connection con, final Sql.Statement sql) throws SQLException {
        LOGGER.log(Level.FINE, "{0}", sql);
        final PreparedStatement ps = con.prepareStatement(sql.sql);
        bind(ps, sql.params);
        return ps;
    }

    private static void bind(final PreparedStatement ps, final List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }

    private static Object read(final Object value) throws SQLException {
        if (value instanceof Clob) {
            final Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        } else if (value instanceof Blob) {
            final Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        return value;
    }

    private static void execute(final Sql.Statement sql) throws DataAccessException {
        try (Connection con = Database.getConnection(); PreparedStatement ps = prepare(con, sql)) {
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new DataAccessException(ex.getMessage() + " in " + sql, ex);
        }
    }

    /**
     * Writes the DataObject's changes: deleted rows, then added rows (a row whose key place-holder
     * another row still has to get waits for that row), then updated rows. Afterwards every row
     * counts as stored, and the added rows hold their generated keys.
     */
    private static void write(final DataObject dataObject) throws DataAccessException {
        final TransactionManager transactions = getTransactionManager();
        boolean own = false;
        try {
            if (transactions.getStatus() == Status.STATUS_NO_TRANSACTION) {
                transactions.begin();
                own = true;
            }
            try (Connection con = Database.getConnection()) {
                for (final Row row : dataObject.deletedRows()) {
                    deleteRow(con, row);
                }
                final List<Row> pending = new ArrayList<>();
                for (final Row row : dataObject.rows()) {
                    if (row.operation == Row.INSERT) {
                        pending.add(row);
                    }
                }
                while (!pending.isEmpty()) {
                    final int before = pending.size();
                    for (final Row row : new ArrayList<>(pending)) {
                        if (ready(row)) {
                            insertRow(con, row);
                            pending.remove(row);
                        }
                    }
                    if (pending.size() == before) {
                        throw new DataAccessException("Rows refer to keys of rows that are not added: " + pending);
                    }
                }
                for (final Row row : dataObject.rows()) {
                    if (row.operation == Row.UPDATE) {
                        updateRow(con, row);
                    }
                }
            }
            if (own) {
                transactions.commit();
                own = false;
            }
            for (final Row row : dataObject.rows()) {
                if (row.operation != Row.NONE || !row.isStored()) {
                    row.markStored();
                }
            }
            dataObject.deletedRows().clear();
        } catch (SQLException ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        } catch (DataAccessException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        } finally {
            if (own) {
                try {
                    transactions.rollback();
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Rollback failed", ex);
                }
            }
        }
    }

    /** Whether every key place-holder the row holds is its own or already has its value. */
    private static boolean ready(final Row row) {
        for (final Map.Entry<String, Object> e : row.values().entrySet()) {
            if (e.getValue() instanceof UniqueValueHolder) {
                final UniqueValueHolder holder = (UniqueValueHolder) e.getValue();
                if (holder.getValue() == null && !own(row, e.getKey(), holder)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean own(final Row row, final String column, final UniqueValueHolder holder) {
        return holder.getTableName().equalsIgnoreCase(row.getTableName()) && holder.getColumnName().equalsIgnoreCase(column);
    }

    private static void insertRow(final Connection con, final Row row) throws SQLException {
        final Schema.TableInfo info = Schema.table(row.getTableName());
        final List<String> columns = new ArrayList<>();
        final List<Object> params = new ArrayList<>();
        final List<String> generated = new ArrayList<>();
        for (final Map.Entry<String, Object> e : row.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof UniqueValueHolder) {
                final UniqueValueHolder holder = (UniqueValueHolder) v;
                if (holder.getValue() == null) {
                    generated.add(e.getKey());
                    continue;
                }
                v = holder.getValue();
                row.values().put(e.getKey(), v);
            }
            columns.add(Sql.quote(e.getKey()));
            params.add(Schema.coerce(v, info == null ? null : info.type(e.getKey())));
        }
        final String sql = columns.isEmpty() ? "INSERT INTO " + Sql.quote(row.getTableName()) + " DEFAULT VALUES"
                : "INSERT INTO " + Sql.quote(row.getTableName()) + " (" + String.join(", ", columns) + ") VALUES ("
                        + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        LOGGER.log(Level.FINE, "{0} {1}", new Object[] {sql, params});
        final String[] keys = generated.stream().map(c -> c.toUpperCase(java.util.Locale.ROOT)).toArray(String[]::new);
        try (PreparedStatement ps = keys.length == 0 ? con.prepareStatement(sql) : con.prepareStatement(sql, keys)) {
            bind(ps, params);
            ps.executeUpdate();
            if (keys.length > 0) {
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    if (rs.next()) {
                        for (int i = 0; i < keys.length; i++) {
                            final Object key = Schema.coerce(rs.getObject(i + 1), info == null ? null : info.type(generated.get(i)));
                            ((UniqueValueHolder) row.values().get(generated.get(i))).setValue(key);
                            row.values().put(generated.get(i), key);
                        }
                    }
                }
            }
        }
    }

    private static void updateRow(final Connection con, final Row row) throws SQLException {
        final Schema.TableInfo info = Schema.table(row.getTableName());
        final Map<String, Object> stored = row.storedValues();
        final List<String> sets = new ArrayList<>();
        final List<Object> params = new ArrayList<>();
        for (final Map.Entry<String, Object> e : row.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof UniqueValueHolder) {
                v = ((UniqueValueHolder) v).getValue();
                if (v == null) {
                    continue;
                }
            }
            if (stored != null && stored.containsKey(e.getKey()) && java.util.Objects.equals(stored.get(e.getKey()), v)) {
                continue;
            }
            sets.add(Sql.quote(e.getKey()) + " = ?");
            params.add(Schema.coerce(v, info == null ? null : info.type(e.getKey())));
        }
        if (sets.isEmpty()) {
            return;
        }
        final String sql = "UPDATE " + Sql.quote(row.getTableName()) + " SET " + String.join(", ", sets) + where(row, params);
        LOGGER.log(Level.FINE, "{0} {1}", new Object[] {sql, params});
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            ps.executeUpdate();
        }
    }

    private static void deleteRow(final Connection con, final Row row) throws SQLException {
        final List<Object> params = new ArrayList<>();
        final String sql = "DELETE FROM " + Sql.quote(row.getTableName()) + where(row, params);
        LOGGER.log(Level.FINE, "{0} {1}", new Object[] {sql, params});
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            ps.executeUpdate();
        }
    }

    /** WHERE on the row's primary key, or on all its stored values when the table has none. */
    private static String where(final Row row, final List<Object> params) {
        final Schema.TableInfo info = Schema.table(row.getTableName());
        final Map<String, Object> source = row.storedValues() != null ? row.storedValues() : row.values();
        final List<String> columns = info != null && !info.primaryKey.isEmpty() ? info.primaryKey : new ArrayList<>(source.keySet());
        final List<String> conditions = new ArrayList<>();
        for (final String column : columns) {
            Object v = source.get(column.toUpperCase(java.util.Locale.ROOT));
            if (v instanceof UniqueValueHolder) {
                v = ((UniqueValueHolder) v).getValue();
            }
            if (v == null) {
                conditions.add(Sql.quote(column) + " IS NULL");
            } else {
                conditions.add(Sql.quote(column) + " = ?");
                params.add(v);
            }
        }
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }
}
