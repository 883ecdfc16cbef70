package host;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the host's SQL generation: turns the query objects of com.adventnet.ds.query into
 * H2 SQL with parameters. Identifiers are quoted in upper case, so names ignore case.
 */
public final class Sql {

    private Sql() {
    }

    /**
     * SQL text with its parameters. For selectRows, columns holds {table alias, table name, column}
     * for each result column; otherwise it is null.
     */
    public static final class Statement {
        public final String sql;
        public final List<Object> params;
        public final List<String[]> columns;

        Statement(final String sql, final List<Object> params, final List<String[]> columns) {
            this.sql = sql;
            this.params = params;
            this.columns = columns;
        }

        @Override
        public String toString() {
            return inline(this);
        }
    }

    /** The tables of a query: alias (upper case) to table name; null for a derived table. */
    private static final class Scope {
        final Map<String, String> tables = new LinkedHashMap<>();

        Integer type(final Column column) {
            if (column == null || column.getFunction() != null) {
                return null;
            }
            String table = null;
            if (column.getTableAlias() != null) {
                table = this.tables.get(column.getTableAlias().toUpperCase(Locale.ROOT));
            } else {
                for (final String t : this.tables.values()) {
                    final Schema.TableInfo info = Schema.table(t);
                    if (info != null && info.type(column.getColumnName()) != null) {
                        table = t;
                        break;
                    }
                }
            }
            final Schema.TableInfo info = Schema.table(table);
            return info == null ? null : info.type(column.getColumnName());
        }
    }

    public static String quote(final String name) {
        return "\"" + name.toUpperCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }

    /** The select as it is written, for RelationalAPI.executeQuery. */
    public static Statement select(final SelectQuery query) {
        final List<Object> params = new ArrayList<>();
        final Scope scope = scope(query);
        final StringBuilder items = new StringBuilder();
        boolean distinct = query.isDistinct();
        if (query.getSelectColumns().isEmpty()) {
            items.append('*');
        }
        for (final Column column : query.getSelectColumns()) {
            if (items.length() > 0) {
                items.append(", ");
            }
            Column c = column;
            if ("DISTINCT".equals(c.getFunction())) {
                distinct = true;
                c = c.getArgument();
            }
            items.append(column(c, scope, params));
            if (!"*".equals(c.getColumnName()) || c.getFunction() != null) {
                final String label = column.getColumnAlias() != null ? column.getColumnAlias() : c.getColumnName();
                items.append(" AS ").append(quote(label));
            }
        }
        return new Statement(selectSql(query, scope, (distinct ? "DISTINCT " : "") + items, params, true), params, null);
    }

    /**
     * The select for DataAccess.get: each selected table column (a '*' gives all the columns of
     * its table, or of every table) plus the primary key of each table that has one. columns holds
     * {table alias, table name, column} for each result column.
     */
    public static Statement selectRows(final SelectQuery query) {
        final List<Object> params = new ArrayList<>();
        final Scope scope = scope(query);
        final List<String[]> columns = new ArrayList<>();
        for (final Column column : query.getSelectColumns()) {
            final Column c = "DISTINCT".equals(column.getFunction()) ? column.getArgument() : column;
            if (c.getFunction() != null) {
                continue;
            }
            for (final Map.Entry<String, String> e : scope.tables.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                final boolean ofTable = c.getTableAlias() == null || c.getTableAlias().equalsIgnoreCase(e.getKey());
                if (!ofTable) {
                    continue;
                }
                if ("*".equals(c.getColumnName())) {
                    for (final String name : Schema.columns(e.getValue())) {
                        addColumn(columns, e.getKey(), e.getValue(), name);
                    }
                } else if (c.getTableAlias() != null || Schema.table(e.getValue()) != null && Schema.table(e.getValue()).type(c.getColumnName()) != null) {
                    addColumn(columns, e.getKey(), e.getValue(), c.getColumnName().toUpperCase(Locale.ROOT));
                    if (c.getTableAlias() == null) {
                        break;
                    }
                }
            }
        }
        if (query.getGroupByClause() == null) {
            for (final String[] col : new ArrayList<>(columns)) {
                final Schema.TableInfo info = Schema.table(col[1]);
                if (info != null) {
                    for (final String pk : info.primaryKey) {
                        addColumn(columns, col[0], col[1], pk);
                    }
                }
            }
        }
        final StringBuilder items = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            items.append(i == 0 ? "" : ", ").append(quote(columns.get(i)[0])).append('.').append(quote(columns.get(i)[2]));
        }
        if (columns.isEmpty()) {
            items.append('*');
        }
        return new Statement(selectSql(query, scope, (query.isDistinct() ? "DISTINCT " : "") + items, params, true), params, columns);
    }

    private static void addColumn(final List<String[]> columns, final String alias, final String table, final String column) {
        for (final String[] c : columns) {
            if (c[0].equalsIgnoreCase(alias) && c[2].equalsIgnoreCase(column)) {
                return;
            }
        }
        columns.add(new String[] {alias, table, column.toUpperCase(Locale.ROOT)});
    }

    /** SELECT COUNT(*) over the query's rows, for DBUtil.getRecordCount. */
    public static Statement count(final SelectQuery query) {
        final Statement inner = select(query);
        return new Statement("SELECT COUNT(*) FROM (" + inner.sql + ") COUNTED", inner.params, null);
    }

    private static Scope scope(final SelectQuery query) {
        final Scope scope = new Scope();
        addTable(scope, query.getBaseTable());
        for (final Join join : query.getJoins()) {
            addTable(scope, join.getBaseTable());
            addTable(scope, join.getReferencedTable());
        }
        return scope;
    }

    private static void addTable(final Scope scope, final Table table) {
        final String alias = table.getTableAlias().toUpperCase(Locale.ROOT);
        if (!scope.tables.containsKey(alias) || scope.tables.get(alias) == null) {
            scope.tables.put(alias, table instanceof DerivedTable ? null : table.getTableName());
        }
    }

    private static String selectSql(final SelectQuery query, final Scope scope, final String items, final List<Object> params, final boolean withRange) {
        final StringBuilder sql = new StringBuilder("SELECT ").append(items).append(" FROM ");
        final List<String> present = new ArrayList<>();
        sql.append(table(query.getBaseTable(), params));
        present.add(query.getBaseTable().getTableAlias().toUpperCase(Locale.ROOT));
        sql.append(joins(query.getJoins(), present, scope, params));
        final Criteria criteria = query.getCriteria();
        if (criteria != null && !criteria.isEmpty()) {
            sql.append(" WHERE ").append(criteria(criteria, scope, params));
        }
        final GroupByClause groupBy = query.getGroupByClause();
        if (groupBy != null && !groupBy.getGroupByColumns().isEmpty()) {
            sql.append(" GROUP BY ");
            for (int i = 0; i < groupBy.getGroupByColumns().size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(column(groupBy.getGroupByColumns().get(i), scope, params));
            }
            if (groupBy.getCriteria() != null && !groupBy.getCriteria().isEmpty()) {
                sql.append(" HAVING ").append(criteria(groupBy.getCriteria(), scope, params));
            }
        }
        if (!query.getSortColumns().isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < query.getSortColumns().size(); i++) {
                final SortColumn sort = query.getSortColumns().get(i);
                sql.append(i == 0 ? "" : ", ").append(column(sort.getColumn(), scope, params)).append(sort.isAscending() ? " ASC" : " DESC");
            }
        }
        final Range range = query.getRange();
        if (withRange && range != null) {
            sql.append(" LIMIT ? OFFSET ?");
            params.add(range.getNumOfObjects());
            params.add(Math.max(range.getStartIndex() - 1, 0));
        }
        return sql.toString();
    }

    private static String table(final Table table, final List<Object> params) {
        if (table instanceof DerivedTable) {
            final Statement inner = select(((DerivedTable) table).getSubQuery());
            params.addAll(inner.params);
            return "(" + inner.sql + ") " + quote(table.getTableAlias());
        }
        final String name = quote(table.getTableName());
        return table.getTableAlias().equalsIgnoreCase(table.getTableName()) ? name : name + " " + quote(table.getTableAlias());
    }

    private static String joins(final List<Join> joins, final List<String> present, final Scope scope, final List<Object> params) {
        final StringBuilder sql = new StringBuilder();
        for (final Join join : joins) {
            Table base = join.getBaseTable();
            Table referenced = join.getReferencedTable();
            String[] baseColumns = join.getBaseTableColumns();
            String[] referencedColumns = join.getReferencedTableColumns();
            // A join may name the table that is new as its base: then that one is joined.
            if (present.contains(referenced.getTableAlias().toUpperCase(Locale.ROOT)) && !present.contains(base.getTableAlias().toUpperCase(Locale.ROOT))) {
                final Table t = base;
                base = referenced;
                referenced = t;
                final String[] c = baseColumns;
                baseColumns = referencedColumns;
                referencedColumns = c;
            }
            sql.append(join.getJoinType() == Join.LEFT_JOIN ? " LEFT OUTER JOIN " : " INNER JOIN ").append(table(referenced, params)).append(" ON ");
            final List<String> on = new ArrayList<>();
            for (int i = 0; i < baseColumns.length; i++) {
                on.add(quote(base.getTableAlias()) + "." + quote(baseColumns[i]) + " = " + quote(referenced.getTableAlias()) + "." + quote(referencedColumns[i]));
            }
            if (join.getCriteria() != null && !join.getCriteria().isEmpty()) {
                on.add(criteria(join.getCriteria(), scope, params));
            }
            sql.append(on.isEmpty() ? "1=1" : String.join(" AND ", on));
            present.add(referenced.getTableAlias().toUpperCase(Locale.ROOT));
        }
        return sql.toString();
    }

    private static String column(final Column column, final Scope scope, final List<Object> params) {
        if (column instanceof CaseExpression) {
            final StringBuilder sql = new StringBuilder("CASE");
            for (final Object[] when : ((CaseExpression) column).getWhens()) {
                sql.append(" WHEN ").append(criteria((Criteria) when[0], scope, params)).append(" THEN ").append(literal(when[1]));
            }
            return sql.append(" END").toString();
        }
        final String function = column.getFunction();
        if (function == null) {
            if ("*".equals(column.getColumnName())) {
                return column.getTableAlias() == null ? "*" : quote(column.getTableAlias()) + ".*";
            }
            return column.getTableAlias() == null ? quote(column.getColumnName()) : quote(column.getTableAlias()) + "." + quote(column.getColumnName());
        }
        if (column.getArgument() != null) {
            final String argument = column(column.getArgument(), scope, params);
            if ("COUNT".equals(function)) {
                // Counts come back as Integer, as the callers cast them.
                return "CAST(COUNT(" + argument + ") AS INT)";
            }
            return "DISTINCT".equals(function) ? "DISTINCT " + argument : function + "(" + argument + ")";
        }
        // The host's string-array aggregate: the values of a group joined by commas. Only its
        // first argument (the column) is read; the others name the table and its join columns.
        if ("ARRAY_STRING_ARRAY_ARG".equalsIgnoreCase(function)) {
            return "LISTAGG(DISTINCT " + column((Column) column.getFunctionArguments()[0], scope, params) + ", ',')";
        }
        final List<String> arguments = new ArrayList<>();
        for (final Object argument : column.getFunctionArguments()) {
            if (argument instanceof Column) {
                arguments.add(column((Column) argument, scope, params));
            } else {
                arguments.add("?");
                params.add(argument);
            }
        }
        return function + "(" + String.join(", ", arguments) + ")";
    }

    /** The criteria as SQL; values go into params, converted to the column's type. */
    private static String criteria(final Criteria criteria, final Scope scope, final List<Object> params) {
        final String sql;
        if (criteria.getOperator() != null) {
            sql = "(" + criteria(criteria.getLeftCriteria(), scope, params) + " " + criteria.getOperator() + " "
                    + criteria(criteria.getRightCriteria(), scope, params) + ")";
        } else if (criteria.getColumn() == null) {
            sql = "(1=1)";
        } else {
            sql = "(" + condition(criteria, scope, params) + ")";
        }
        return criteria.isNegated() ? "NOT " + sql : sql;
    }

    private static String condition(final Criteria criteria, final Scope scope, final List<Object> params) {
        final String lhs = column(criteria.getColumn(), scope, params);
        final Object value = criteria.getValue();
        int comparator = criteria.getComparator();
        if (value instanceof Column) {
            final String rhs = column((Column) value, scope, params);
            return lhs + " " + operator(comparator) + " " + rhs;
        }
        final Integer type = scope.type(criteria.getColumn());
        List<Object> list = Criteria.valueList(value);
        if (list == null && value instanceof String && (comparator == QueryConstants.IN || comparator == QueryConstants.NOT_IN)) {
            list = new ArrayList<>();
            for (final String part : ((String) value).split(",")) {
                list.add(part.trim());
            }
        }
        if (list != null && list.size() == 2 && comparator == QueryConstants.BETWEEN) {
            final Object a = Schema.coerce(list.get(0), type);
            final Object b = Schema.coerce(list.get(1), type);
            final boolean ordered = !(a instanceof Comparable) || ((Comparable) a).compareTo(b) <= 0;
            params.add(ordered ? a : b);
            params.add(ordered ? b : a);
            return lhs + " BETWEEN ? AND ?";
        }
        if (list != null && (comparator == QueryConstants.EQUAL || comparator == QueryConstants.IN
                || comparator == QueryConstants.NOT_EQUAL || comparator == QueryConstants.NOT_IN)) {
            final boolean in = comparator == QueryConstants.EQUAL || comparator == QueryConstants.IN;
            if (list.isEmpty()) {
                return in ? "1=0" : "1=1";
            }
            final List<String> marks = new ArrayList<>();
            for (final Object v : list) {
                marks.add(caseless(criteria, v) ? "UPPER(?)" : "?");
                params.add(Schema.coerce(v, type));
            }
            final String target = caseless(criteria, list.get(0)) ? "UPPER(" + lhs + ")" : lhs;
            return target + (in ? " IN (" : " NOT IN (") + String.join(", ", marks) + ")";
        }
        if (comparator == QueryConstants.IN) {
            comparator = QueryConstants.EQUAL;
        } else if (comparator == QueryConstants.NOT_IN) {
            comparator = QueryConstants.NOT_EQUAL;
        }
        if (value == null || value == org.json.JSONObject.NULL) {
            if (comparator == QueryConstants.EQUAL) {
                return lhs + " IS NULL";
            } else if (comparator == QueryConstants.NOT_EQUAL) {
                return lhs + " IS NOT NULL";
            }
        }
        switch (comparator) {
            case QueryConstants.LIKE:
            case QueryConstants.NOT_LIKE:
            case QueryConstants.CONTAINS:
            case QueryConstants.NOT_CONTAINS:
            case QueryConstants.STARTS_WITH:
            case QueryConstants.ENDS_WITH:
                params.add(pattern(comparator, String.valueOf(value)));
                final boolean not = comparator == QueryConstants.NOT_LIKE || comparator == QueryConstants.NOT_CONTAINS;
                return "UPPER(CAST(" + lhs + " AS VARCHAR))" + (not ? " NOT LIKE " : " LIKE ") + "UPPER(?) ESCAPE '\\'";
            default:
                final Object v = Schema.coerce(value, type);
                params.add(v);
                if (caseless(criteria, v)) {
                    return "UPPER(" + lhs + ") " + operator(comparator) + " UPPER(?)";
                }
                return lhs + " " + operator(comparator) + " ?";
        }
    }

    private static boolean caseless(final Criteria criteria, final Object value) {
        return !criteria.isCaseSensitive() && value instanceof String;
    }

    /** The LIKE pattern (with backslash escapes) of a text comparator's value. */
    public static String pattern(final int comparator, final String value) {
        final StringBuilder text = new StringBuilder();
        for (final char ch : value.toCharArray()) {
            if (ch == '%' || ch == '_' || ch == '\\') {
                text.append('\\').append(ch);
            } else if ((comparator == QueryConstants.LIKE || comparator == QueryConstants.NOT_LIKE) && ch == '*') {
                text.append('%');
            } else if ((comparator == QueryConstants.LIKE || comparator == QueryConstants.NOT_LIKE) && ch == '?') {
                text.append('_');
            } else {
                text.append(ch);
            }
        }
        switch (comparator) {
            case QueryConstants.CONTAINS:
            case QueryConstants.NOT_CONTAINS:
                return "%" + text + "%";
            case QueryConstants.STARTS_WITH:
                return text + "%";
            case QueryConstants.ENDS_WITH:
                return "%" + text;
            default:
                return text.toString();
        }
    }

    private static String operator(final int comparator) {
        switch (comparator) {
            case QueryConstants.NOT_EQUAL:
                return "<>";
            case QueryConstants.GREATER_EQUAL:
                return ">=";
            case QueryConstants.GREATER_THAN:
                return ">";
            case QueryConstants.LESS_EQUAL:
                return "<=";
            case QueryConstants.LESS_THAN:
                return "<";
            default:
                return "=";
        }
    }

    /** UPDATE of the query's table, limited by its joins and criteria. */
    public static Statement update(final UpdateQuery query) {
        final List<Object> params = new ArrayList<>();
        final Schema.TableInfo info = Schema.table(query.getTableName());
        final StringBuilder sql = new StringBuilder("UPDATE ").append(quote(query.getTableName())).append(" SET ");
        int i = 0;
        for (final Map.Entry<String, Object> e : query.getUpdateColumns().entrySet()) {
            sql.append(i++ == 0 ? "" : ", ").append(quote(e.getKey())).append(" = ?");
            params.add(Schema.coerce(e.getValue(), info == null ? null : info.type(e.getKey())));
        }
        sql.append(where(query.getTableName(), query.getJoins(), query.getCriteria(), params));
        return new Statement(sql.toString(), params, null);
    }

    /** DELETE from the query's table, limited by its joins and criteria. */
    public static Statement delete(final DeleteQuery query) {
        final List<Object> params = new ArrayList<>();
        final String sql = "DELETE FROM " + quote(query.getTableName()) + where(query.getTableName(), query.getJoins(), query.getCriteria(), params);
        return new Statement(sql, params, null);
    }

    private static String where(final String tableName, final List<Join> joins, final Criteria criteria, final List<Object> params) {
        final boolean hasCriteria = criteria != null && !criteria.isEmpty();
        if (joins.isEmpty()) {
            final Scope scope = new Scope();
            scope.tables.put(tableName.toUpperCase(Locale.ROOT), tableName);
            return hasCriteria ? " WHERE " + criteria(criteria, scope, params) : "";
        }
        final SelectQueryImpl query = new SelectQueryImpl(new Table(tableName));
        for (final Join join : joins) {
            query.addJoin(join);
        }
        query.setCriteria(criteria);
        final Scope scope = scope(query);
        final String select = selectSql(query, scope, quote(tableName) + "._ROWID_", params, false);
        return " WHERE " + quote(tableName) + "._ROWID_ IN (" + select + ")";
    }

    /** The SQL with its parameters written in, for logs. */
    public static String inline(final Statement statement) {
        final StringBuilder sql = new StringBuilder();
        int p = 0;
        boolean quoted = false;
        for (final char ch : statement.sql.toCharArray()) {
            if (ch == '\'') {
                quoted = !quoted;
            }
            if (ch == '?' && !quoted && p < statement.params.size()) {
                final Object v = statement.params.get(p++);
                sql.append(v instanceof Number || v instanceof Boolean || v == null ? String.valueOf(v) : "'" + String.valueOf(v).replace("'", "''") + "'");
            } else {
                sql.append(ch);
            }
        }
        return sql.toString();
    }

    /** The first column of the first row of an SQL select with parameters, as text; null if none. */
    public static String queryValue(final String sql, final Object... params) {
        try (java.sql.Connection con = Database.getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (java.sql.SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + " in " + sql, ex);
        }
    }

    /** Runs an SQL update with parameters; returns the number of rows changed. */
    public static int update(final String sql, final Object... params) {
        try (java.sql.Connection con = Database.getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (java.sql.SQLException ex) {
            throw new IllegalStateException(ex.getMessage() + " in " + sql, ex);
        }
    }

    /** A value the code wrote itself (a CASE result) as an SQL literal. */
    private static String literal(final Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value).toUpperCase(Locale.ROOT);
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
