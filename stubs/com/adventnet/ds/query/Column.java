package com.adventnet.ds.query;

import java.sql.Types;

/**
 * Stand-in for Column of the host's query API: a table column of a query, or an aggregate or
 * function over one, with an optional alias under which a DataSet hands its value back.
 */
public class Column implements Cloneable {

    private String tableAlias;
    private String columnName;
    private String columnAlias;
    private int type = Types.OTHER;
    private String function;
    private Column argument;
    private Object[] functionArguments;

    public Column(final String tableAlias, final String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public Column(final String tableAlias, final String columnName, final String columnAlias) {
        this(tableAlias, columnName);
        this.columnAlias = columnAlias;
    }

    public static Column getColumn(final String tableAlias, final String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(final String tableAlias, final String columnName, final String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    /**
     * A call of the database function of the given name; the arguments are columns or values.
     */
    public static Column createFunction(final String functionName, final Object[] arguments) {
        final Column column = new Column(null, functionName);
        column.function = functionName;
        column.functionArguments = arguments;
        return column;
    }

    private Column over(final String aggregate) {
        final Column column = new Column(this.tableAlias, this.columnName);
        column.function = aggregate;
        column.argument = this;
        return column;
    }

    public Column count() {
        return this.over("COUNT");
    }

    public Column distinct() {
        return this.over("DISTINCT");
    }

    public Column maximum() {
        return this.over("MAX");
    }

    public Column minimum() {
        return this.over("MIN");
    }

    public String getTableAlias() {
        return this.tableAlias;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public String getColumnAlias() {
        return this.columnAlias;
    }

    public void setColumnAlias(final String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public int getType() {
        return this.type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    /** COUNT, DISTINCT, MAX, MIN, a function name, or null for a plain column. */
    public String getFunction() {
        return this.function;
    }

    /** The column an aggregate is taken over. */
    public Column getArgument() {
        return this.argument;
    }

    public Object[] getFunctionArguments() {
        return this.functionArguments;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        final String name = (this.tableAlias == null ? "" : this.tableAlias + ".") + this.columnName;
        final String text = this.function == null ? name
                : this.function + "(" + (this.argument != null ? this.argument.toString() : java.util.Arrays.toString(this.functionArguments)) + ")";
        return this.columnAlias == null ? text : text + " AS " + this.columnAlias;
    }
}
