package com.adventnet.ds.query;

/**
 * Stand-in for DerivedTable of the host's query API: a sub-query used as a table under an alias.
 */
public class DerivedTable extends Table {

    private final SelectQuery subQuery;

    public DerivedTable(final String tableAlias, final SelectQuery subQuery) {
        super(tableAlias, tableAlias);
        this.subQuery = subQuery;
    }

    public SelectQuery getSubQuery() {
        return this.subQuery;
    }
}
