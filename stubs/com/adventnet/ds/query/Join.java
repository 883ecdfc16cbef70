package com.adventnet.ds.query;

/**
 * Stand-in for Join of the host's query API: joins a table (or a derived table) to one already in
 * the query, on pairs of columns or on a criteria, as an inner or a left join.
 */
public class Join implements Cloneable {

    public static final int INNER_JOIN = 2;
    public static final int LEFT_JOIN = 1;

    private final Table baseTable;
    private final Table referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final Criteria criteria;
    private final int joinType;

    public Join(final String baseTable, final String referencedTable, final Criteria criteria, final int joinType) {
        this.baseTable = new Table(baseTable);
        this.referencedTable = new Table(referencedTable);
        this.baseColumns = new String[0];
        this.referencedColumns = new String[0];
        this.criteria = criteria;
        this.joinType = joinType;
    }

    /**
     * The tables are table names, Tables or DerivedTables; each base column is matched with the
     * referenced column at the same place.
     */
    public Join(final Object baseTable, final Object referencedTable, final String[] baseColumns, final String[] referencedColumns, final int joinType) {
        this.baseTable = baseTable instanceof Table ? (Table) baseTable : new Table((String) baseTable);
        this.referencedTable = referencedTable instanceof Table ? (Table) referencedTable : new Table((String) referencedTable);
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.criteria = null;
        this.joinType = joinType;
    }

    public Join(final String baseTable, final String referencedTable, final String[] baseColumns, final String[] referencedColumns,
            final String baseTableAlias, final String referencedTableAlias, final int joinType) {
        this.baseTable = new Table(baseTable, baseTableAlias);
        this.referencedTable = new Table(referencedTable, referencedTableAlias);
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.criteria = null;
        this.joinType = joinType;
    }

    public Table getBaseTable() {
        return this.baseTable;
    }

    public Table getReferencedTable() {
        return this.referencedTable;
    }

    public String[] getBaseTableColumns() {
        return this.baseColumns;
    }

    public String[] getReferencedTableColumns() {
        return this.referencedColumns;
    }

    public Criteria getCriteria() {
        return this.criteria;
    }

    public int getJoinType() {
        return this.joinType;
    }
}
