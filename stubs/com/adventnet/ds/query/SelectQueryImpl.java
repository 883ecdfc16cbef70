package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SelectQueryImpl of the host's query API: a select on a base table (or a derived
 * table) with joins, columns, criteria, grouping, sorting and a range of rows. RelationalAPI and
 * DataAccess run it on the database.
 */
public class SelectQueryImpl implements SelectQuery {

    private final Table baseTable;
    private List<Join> joins = new ArrayList<>();
    private List<Column> selectColumns = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupByClause;
    private List<SortColumn> sortColumns = new ArrayList<>();
    private Range range;
    private boolean distinct;

    /** The base table is a Table, a DerivedTable or a table name. */
    public SelectQueryImpl(final Object baseTable) {
        this.baseTable = baseTable instanceof Table ? (Table) baseTable : new Table((String) baseTable);
    }

    @Override
    public Table getBaseTable() {
        return this.baseTable;
    }

    @Override
    public List<Join> getJoins() {
        return this.joins;
    }

    @Override
    public void addJoin(final Join join) {
        this.joins.add(join);
    }

    @Override
    public List<Column> getSelectColumns() {
        return this.selectColumns;
    }

    @Override
    public void addSelectColumn(final Column column) {
        this.selectColumns.add(column);
    }

    @Override
    public void addSelectColumns(final List<Column> columns) {
        this.selectColumns.addAll(columns);
    }

    /** Removes the select columns of the same table, column, aggregate and alias. */
    @Override
    public void removeSelectColumn(final Column column) {
        this.selectColumns.removeIf(c -> c == column || c.toString().equalsIgnoreCase(column.toString()));
    }

    @Override
    public Criteria getCriteria() {
        return this.criteria;
    }

    @Override
    public void setCriteria(final Object criteria) {
        this.criteria = (Criteria) criteria;
    }

    public void setCriteria(final Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public void addGroupByColumn(final Column column) {
        if (this.groupByClause == null) {
            this.groupByClause = new GroupByClause(new ArrayList<Column>());
        }
        this.groupByClause.getGroupByColumns().add(column);
    }

    @Override
    public GroupByClause getGroupByClause() {
        return this.groupByClause;
    }

    @Override
    public void setGroupByClause(final GroupByClause groupByClause) {
        this.groupByClause = groupByClause;
    }

    @Override
    public List<SortColumn> getSortColumns() {
        return this.sortColumns;
    }

    @Override
    public void addSortColumn(final SortColumn sortColumn) {
        this.sortColumns.add(sortColumn);
    }

    /** Adds the sort column at the given place among the sort columns. */
    public void addSortColumn(final SortColumn sortColumn, final int index) {
        this.sortColumns.add(Math.min(Math.max(index, 0), this.sortColumns.size()), sortColumn);
    }

    @Override
    public Range getRange() {
        return this.range;
    }

    @Override
    public void setRange(final Range range) {
        this.range = range;
    }

    @Override
    public boolean isDistinct() {
        return this.distinct;
    }

    @Override
    public void setDistinct(final Boolean distinct) {
        this.distinct = Boolean.TRUE.equals(distinct);
    }

    @Override
    public Object clone() {
        try {
            final SelectQueryImpl copy = (SelectQueryImpl) super.clone();
            copy.joins = new ArrayList<>(this.joins);
            copy.selectColumns = new ArrayList<>(this.selectColumns);
            copy.sortColumns = new ArrayList<>(this.sortColumns);
            if (this.groupByClause != null) {
                copy.groupByClause = new GroupByClause(this.groupByClause.getGroupByColumns(), this.groupByClause.getCriteria());
            }
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        return host.Sql.inline(host.Sql.select(this));
    }
}
