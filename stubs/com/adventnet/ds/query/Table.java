package com.adventnet.ds.query;

/**
 * Stand-in for Table of the host's query API: a table of a query, with an optional alias by
 * which the query's columns name it.
 */
public class Table implements Cloneable {

    private final String tableName;
    private final String tableAlias;

    public Table(final String tableName) {
        this(tableName, tableName);
    }

    public Table(final String tableName, final String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public static Table getTable(final String tableName) {
        return new Table(tableName);
    }

    public static Table getTable(final String tableName, final String tableAlias) {
        return new Table(tableName, tableAlias);
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getTableAlias() {
        return this.tableAlias;
    }

    @Override
    public String toString() {
        return this.tableName.equals(this.tableAlias) ? this.tableName : this.tableName + " " + this.tableAlias;
    }
}
