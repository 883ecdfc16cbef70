package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for DataObject of the host's persistence: rows of one or more tables, as read by a
 * query or put together by the caller, and the changes made to them (rows added, updated and
 * deleted) that DataAccess.add or DataAccess.update write to the database. Table names ignore
 * case.
 */
public class DataObject implements Cloneable {

    private Map<String, List<Row>> tables = new LinkedHashMap<>();
    private List<Row> deleted = new ArrayList<>();
    /** The joins of the query that read the rows: {table, columns, other table, other columns}. */
    private final List<Object[]> joins = new ArrayList<>();

    public DataObject() {
    }

    private static String key(final String tableName) {
        return tableName.toUpperCase(Locale.ROOT);
    }

    private List<Row> list(final String tableName) {
        return this.tables.computeIfAbsent(key(tableName), k -> new ArrayList<>());
    }

    /** Notes a join of the query that read the rows, so related rows can be found by it. */
    void addJoin(final String table, final String[] columns, final String otherTable, final String[] otherColumns) {
        this.joins.add(new Object[] {table, columns, otherTable, otherColumns});
    }

    /** Adds a row read from the database under the given table (or table alias). */
    void addStoredRow(final String tableName, final Row row) {
        this.list(tableName).add(row);
    }

    public void addRow(final Row row) throws DataAccessException {
        final List<Row> rows = this.list(row.getTableName());
        for (final Row r : rows) {
            if (r == row) {
                return;
            }
        }
        if (!row.isStored()) {
            row.operation = Row.INSERT;
        }
        rows.add(row);
    }

    /**
     * Marks the row to be written by the next update; a row that is not in this DataObject
     * replaces the one with the same primary key.
     */
    public void updateRow(final Row row) {
        final List<Row> rows = this.list(row.getTableName());
        for (int i = 0; i < rows.size(); i++) {
            final Row r = rows.get(i);
            if (r == row || sameKey(r, row)) {
                if (r != row) {
                    rows.set(i, row);
                    row.operation = r.operation == Row.INSERT ? Row.INSERT : Row.UPDATE;
                    if (r.isStored() && !row.isStored()) {
                        row.storedValuesFrom(r);
                    }
                } else if (row.operation != Row.INSERT) {
                    row.operation = Row.UPDATE;
                }
                return;
            }
        }
        // A row not read here updates the stored row of its key; one without a key is new.
        final List<Object> key = row.key();
        final boolean keyed = key != null && key.stream().noneMatch(v -> v == null || v instanceof UniqueValueHolder);
        row.operation = row.isStored() || keyed ? Row.UPDATE : Row.INSERT;
        rows.add(row);
    }

    public void deleteRow(final Row row) {
        final List<Row> rows = this.tables.get(key(row.getTableName()));
        if (rows != null) {
            for (final Iterator<Row> it = rows.iterator(); it.hasNext();) {
                final Row r = it.next();
                if (r == row || sameKey(r, row)) {
                    it.remove();
                    if (r.isStored()) {
                        this.deleted.add(r);
                    }
                    return;
                }
            }
        }
        if (row.isStored()) {
            this.deleted.add(row);
        }
    }

    public void deleteRows(final String tableName, final Criteria criteria) {
        final List<Row> rows = this.tables.get(key(tableName));
        if (rows != null) {
            for (final Row row : new ArrayList<>(rows)) {
                if (matches(criteria, row)) {
                    this.deleteRow(row);
                }
            }
        }
    }

    private static boolean sameKey(final Row a, final Row b) {
        final List<Object> ka = a.key();
        final List<Object> kb = b.key();
        if (ka == null || kb == null || ka.contains(null) || kb.contains(null)) {
            return false;
        }
        for (int i = 0; i < ka.size(); i++) {
            final Object x = ka.get(i);
            final Object y = kb.get(i);
            if (x instanceof UniqueValueHolder || y instanceof UniqueValueHolder ? x != y : !Objects.equals(x, y)) {
                return false;
            }
        }
        return true;
    }

    public boolean containsTable(final String tableName) {
        final List<Row> rows = this.tables.get(key(tableName));
        return rows != null && !rows.isEmpty();
    }

    public boolean isEmpty() {
        for (final List<Row> rows : this.tables.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public List<String> getTableNames() {
        final List<String> names = new ArrayList<>();
        for (final Map.Entry<String, List<Row>> e : this.tables.entrySet()) {
            if (!e.getValue().isEmpty()) {
                names.add(e.getValue().get(0).getTableName());
            }
        }
        return names;
    }

    public int size(final String tableName) {
        final List<Row> rows = this.tables.get(key(tableName));
        return rows == null ? 0 : rows.size();
    }

    public Iterator<Row> getRows(final String tableName) throws DataAccessException {
        final List<Row> rows = this.tables.get(key(tableName));
        return rows == null ? new ArrayList<Row>().iterator() : new ArrayList<>(rows).iterator();
    }

    /**
     * The rows that meet the criteria. For a Row of the same table: the rows that hold every
     * value it sets; of another table: the rows related to it, those whose columns named like the
     * given row's primary key hold its key values (or whose primary key the given row holds),
     * or, when the query that read them joined the two tables, those joined to it.
     */
    public Iterator getRows(final String tableName, final Object condition) {
        final List<Row> found = new ArrayList<>();
        final List<Row> rows = this.tables.get(key(tableName));
        if (rows != null) {
            for (final Row row : rows) {
                if (condition instanceof Row ? related(row, (Row) condition) : matches((Criteria) condition, row)) {
                    found.add(row);
                }
            }
        }
        return found.iterator();
    }

    private boolean related(final Row row, final Row condition) {
        if (row.getTableName().equalsIgnoreCase(condition.getTableName())) {
            return holds(row, condition);
        }
        for (final Object[] join : this.joins) {
            for (int side = 0; side < 2; side++) {
                final String[] rowColumns = (String[]) join[side == 0 ? 1 : 3];
                final String[] conditionColumns = (String[]) join[side == 0 ? 3 : 1];
                if (row.getTableName().equalsIgnoreCase((String) join[side == 0 ? 0 : 2])
                        && condition.getTableName().equalsIgnoreCase((String) join[side == 0 ? 2 : 0])) {
                    for (int i = 0; i < rowColumns.length; i++) {
                        if (compare(row.get(rowColumns[i]), condition.get(conditionColumns[i]), true) != 0) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        List<String> shared = new ArrayList<>();
        final host.Schema.TableInfo conditionTable = host.Schema.table(condition.getTableName());
        final host.Schema.TableInfo rowTable = host.Schema.table(row.getTableName());
        if (conditionTable != null && rowTable != null) {
            for (final String column : conditionTable.primaryKey) {
                if (rowTable.type(column) != null) {
                    shared.add(column);
                }
            }
            if (shared.isEmpty()) {
                for (final String column : rowTable.primaryKey) {
                    if (conditionTable.type(column) != null) {
                        shared.add(column);
                    }
                }
            }
        }
        if (shared.isEmpty()) {
            return false;
        }
        for (final String column : shared) {
            if (compare(row.get(column), condition.get(column), true) != 0) {
                return false;
            }
        }
        return true;
    }

    /** The first row of the table, or null. */
    public Row getRow(final String tableName) throws DataAccessException {
        final List<Row> rows = this.tables.get(key(tableName));
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row that meets the criteria (or holds the given row's values), or null. */
    public Row getRow(final String tableName, final Object condition) {
        final Iterator rows = this.getRows(tableName, condition);
        return rows.hasNext() ? (Row) rows.next() : null;
    }

    /** The first row of the table, or null. */
    public Row getFirstRow(final String tableName) {
        final List<Row> rows = this.tables.get(key(tableName));
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    /** The column's value in the first row of the table; a table without rows is DataAccessException. */
    public Object getFirstValue(final String tableName, final String columnName) throws DataAccessException {
        final Row row = this.getFirstRow(tableName);
        if (row == null) {
            throw new DataAccessException("No row of " + tableName);
        }
        return row.get(columnName);
    }

    /** The column's value in the first row that meets the criteria, or null. */
    public Object getValue(final String tableName, final String columnName, final Criteria criteria) {
        final Row row = this.getRow(tableName, criteria);
        return row == null ? null : row.get(columnName);
    }

    /** Adds the other's rows and changes to this one; a row with the same key replaces this one's. */
    public void merge(final DataObject other) {
        if (other == null || other == this) {
            return;
        }
        for (final List<Row> rows : other.tables.values()) {
            for (final Row row : rows) {
                final List<Row> mine = this.list(row.getTableName());
                boolean replaced = false;
                for (int i = 0; i < mine.size(); i++) {
                    if (mine.get(i) == row || sameKey(mine.get(i), row)) {
                        mine.set(i, row);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    mine.add(row);
                }
            }
        }
        this.deleted.addAll(other.deleted);
        this.joins.addAll(other.joins);
    }

    /**
     * The changes that turn this DataObject's rows into the other's: the other's rows, with those
     * not in this one to be added, those in both with other values to be updated, and this one's
     * rows that the other lacks to be deleted. Rows are matched by primary key.
     */
    public DataObject diff(final DataObject other) {
        final DataObject result = new DataObject();
        for (final List<Row> rows : other.tables.values()) {
            for (final Row row : rows) {
                final Row mine = this.find(row);
                final Row copy = (Row) row.clone();
                if (mine == null) {
                    copy.operation = copy.isStored() ? Row.UPDATE : Row.INSERT;
                    if (!copy.isStored()) {
                        result.list(copy.getTableName()).add(row);
                        row.operation = Row.INSERT;
                        continue;
                    }
                } else if (mine.isStored()) {
                    copy.storedValuesFrom(mine);
                    copy.operation = copy.values().equals(mine.values()) ? Row.NONE : Row.UPDATE;
                } else {
                    copy.operation = copy.isStored() ? Row.UPDATE : Row.INSERT;
                }
                result.list(copy.getTableName()).add(copy);
            }
        }
        for (final List<Row> rows : this.tables.values()) {
            for (final Row row : rows) {
                if (other.find(row) == null && row.isStored()) {
                    result.deleted.add(row);
                }
            }
        }
        return result;
    }

    private Row find(final Row row) {
        final List<Row> rows = this.tables.get(key(row.getTableName()));
        if (rows != null) {
            for (final Row r : rows) {
                if (r == row || sameKey(r, row)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The rows to write, table by table in the order the tables were first added. */
    List<Row> rows() {
        final List<Row> all = new ArrayList<>();
        for (final List<Row> rows : this.tables.values()) {
            all.addAll(rows);
        }
        return all;
    }

    List<Row> deletedRows() {
        return this.deleted;
    }

    private static boolean holds(final Row row, final Row condition) {
        for (final Map.Entry<String, Object> e : condition.values().entrySet()) {
            if (e.getValue() instanceof UniqueValueHolder) {
                continue;
            }
            if (!Objects.equals(e.getValue(), row.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the row meets the criteria, evaluated on its values. */
    static boolean matches(final Criteria criteria, final Row row) {
        if (criteria == null || criteria.isEmpty()) {
            return true;
        }
        final boolean result;
        if (criteria.getOperator() != null) {
            final boolean left = matches(criteria.getLeftCriteria(), row);
            result = "AND".equals(criteria.getOperator()) ? left && matches(criteria.getRightCriteria(), row)
                    : left || matches(criteria.getRightCriteria(), row);
        } else {
            result = condition(criteria, row);
        }
        return criteria.isNegated() != result;
    }

    private static boolean condition(final Criteria criteria, final Row row) {
        final Object actual = row.get(criteria.getColumn().getColumnName());
        Object value = criteria.getValue();
        if (value instanceof Column) {
            value = row.get(((Column) value).getColumnName());
        }
        final int comparator = criteria.getComparator();
        final List<Object> list = Criteria.valueList(value);
        if (list != null && list.size() == 2 && comparator == QueryConstants.BETWEEN) {
            final int low = compare(list.get(0), list.get(1), true) <= 0 ? 0 : 1;
            return actual != null && compare(actual, list.get(low), true) >= 0 && compare(actual, list.get(1 - low), true) <= 0;
        }
        if (list != null || comparator == QueryConstants.IN || comparator == QueryConstants.NOT_IN) {
            final List<Object> values = list != null ? list : java.util.Collections.singletonList(value);
            boolean found = false;
            for (final Object v : values) {
                found |= compare(actual, v, criteria.isCaseSensitive()) == 0;
            }
            return comparator == QueryConstants.NOT_IN || comparator == QueryConstants.NOT_EQUAL ? !found : found;
        }
        switch (comparator) {
            case QueryConstants.EQUAL:
                return compare(actual, value, criteria.isCaseSensitive()) == 0;
            case QueryConstants.NOT_EQUAL:
                return compare(actual, value, criteria.isCaseSensitive()) != 0;
            case QueryConstants.GREATER_EQUAL:
                return actual != null && compare(actual, value, true) >= 0;
            case QueryConstants.GREATER_THAN:
                return actual != null && compare(actual, value, true) > 0;
            case QueryConstants.LESS_EQUAL:
                return actual != null && compare(actual, value, true) <= 0;
            case QueryConstants.LESS_THAN:
                return actual != null && compare(actual, value, true) < 0;
            default:
                if (actual == null) {
                    return false;
                }
                final String text = actual.toString().toLowerCase(Locale.ROOT);
                final String pattern = String.valueOf(value).toLowerCase(Locale.ROOT);
                switch (comparator) {
                    case QueryConstants.CONTAINS:
                        return text.contains(pattern);
                    case QueryConstants.NOT_CONTAINS:
                        return !text.contains(pattern);
                    case QueryConstants.STARTS_WITH:
                        return text.startsWith(pattern);
                    case QueryConstants.ENDS_WITH:
                        return text.endsWith(pattern);
                    default:
                        final boolean like = text.matches(java.util.regex.Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
                        return comparator == QueryConstants.NOT_LIKE ? !like : like;
                }
        }
    }

    /** Compares two values: numbers by value, other values by their text. Null is least. */
    private static int compare(final Object a, final Object b, final boolean caseSensitive) {
        if (a instanceof UniqueValueHolder && ((UniqueValueHolder) a).getValue() == null
                || b instanceof UniqueValueHolder && ((UniqueValueHolder) b).getValue() == null) {
            // A key not generated yet equals only its own place-holder.
            return a == b ? 0 : 1;
        }
        final Object x = a instanceof UniqueValueHolder ? ((UniqueValueHolder) a).getValue() : a;
        final Object y = b instanceof UniqueValueHolder ? ((UniqueValueHolder) b).getValue() : b;
        if (x == null || y == null || y == org.json.JSONObject.NULL) {
            return x == null && (y == null || y == org.json.JSONObject.NULL) ? 0 : x == null ? -1 : 1;
        }
        if (x instanceof Number || y instanceof Number) {
            try {
                return Double.compare(Double.parseDouble(x.toString()), Double.parseDouble(y.toString()));
            } catch (NumberFormatException ex) {
                return x.toString().compareTo(y.toString());
            }
        }
        if (x instanceof Boolean || y instanceof Boolean) {
            return x.toString().equalsIgnoreCase(y.toString()) ? 0 : 1;
        }
        return caseSensitive ? x.toString().compareTo(y.toString()) : x.toString().compareToIgnoreCase(y.toString());
    }

    @Override
    public Object clone() {
        try {
            final DataObject copy = (DataObject) super.clone();
            copy.tables = new LinkedHashMap<>();
            for (final Map.Entry<String, List<Row>> e : this.tables.entrySet()) {
                copy.tables.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            copy.deleted = new ArrayList<>(this.deleted);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        return this.tables.toString();
    }
}
