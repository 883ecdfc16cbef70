package com.adventnet.ds.query;

/**
 * Stand-in for SortColumn of the host's query API: a column to sort a query by.
 */
public class SortColumn {

    private final Column column;
    private final boolean ascending;

    public SortColumn(final Column column, final boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public SortColumn(final String tableAlias, final String columnName, final boolean ascending) {
        this(new Column(tableAlias, columnName), ascending);
    }

    public Column getColumn() {
        return this.column;
    }

    public boolean isAscending() {
        return this.ascending;
    }
}
