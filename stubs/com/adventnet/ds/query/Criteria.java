package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Criteria of the host's query API: a condition on a column (compared with a value,
 * an array or list of values, or another column), or criteria joined with and/or, or negated. A
 * String comparison is case-sensitive unless the criteria is made with caseSensitive false; the
 * LIKE, CONTAINS, STARTS_WITH and ENDS_WITH comparators ignore case. In LIKE patterns '*' stands
 * for any text and '?' for one character.
 */
public class Criteria implements Cloneable {

    public static final int GREATER_THAN = QueryConstants.GREATER_THAN;
    public static final int IN = QueryConstants.IN;
    public static final int NOT_EQUAL = QueryConstants.NOT_EQUAL;

    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    private String operator;
    private Criteria left;
    private Criteria right;
    private boolean negated;

    /** A criteria that every row meets. */
    public Criteria() {
    }

    public Criteria(final Column column, final Object value, final int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(final Column column, final Object value, final int comparator, final boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private static Criteria join(final String operator, final Criteria left, final Criteria right) {
        if (right == null || right.isEmpty()) {
            return left;
        }
        if (left.isEmpty()) {
            return right;
        }
        final Criteria criteria = new Criteria();
        criteria.operator = operator;
        criteria.left = left;
        criteria.right = right;
        return criteria;
    }

    public Criteria and(final Criteria other) {
        return join("AND", this, other);
    }

    public Criteria or(final Criteria other) {
        return join("OR", this, other);
    }

    public Criteria negate() {
        final Criteria criteria = (Criteria) this.clone();
        criteria.negated = !this.negated;
        return criteria;
    }

    /** True for the criteria that every row meets. */
    public boolean isEmpty() {
        return this.column == null && this.operator == null;
    }

    public Column getColumn() {
        return this.column;
    }

    public Object getValue() {
        return this.value;
    }

    public int getComparator() {
        return this.comparator;
    }

    public boolean isCaseSensitive() {
        return this.caseSensitive;
    }

    /** AND or OR for joined criteria, null for a condition on a column. */
    public String getOperator() {
        return this.operator;
    }

    public Criteria getLeftCriteria() {
        return this.left;
    }

    public Criteria getRightCriteria() {
        return this.right;
    }

    public boolean isNegated() {
        return this.negated;
    }

    /**
     * The values of an array, a Collection or a JSONArray as a list; null for any other value.
     */
    public static List<Object> valueList(final Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        } else if (value instanceof org.json.JSONArray) {
            return ((org.json.JSONArray) value).toList();
        } else if (value != null && value.getClass().isArray()) {
            final int length = java.lang.reflect.Array.getLength(value);
            final List<Object> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The criteria as SQL text (the module pastes it into SQL templates): columns as Table.COLUMN,
     * text values as quoted literals, arrays and lists as (a, b), null as IS [NOT] NULL, the text
     * comparators as LIKE patterns that ignore case.
     */
    @Override
    public String toString() {
        final String text;
        if (this.operator != null) {
            text = "(" + this.left + " " + this.operator + " " + this.right + ")";
        } else if (this.column == null) {
            text = "(1=1)";
        } else {
            final List<Object> list = valueList(this.value);
            if (list != null && this.comparator != QueryConstants.BETWEEN) {
                final boolean in = this.comparator == QueryConstants.EQUAL || this.comparator == QueryConstants.IN;
                final StringBuilder values = new StringBuilder();
                for (final Object v : list) {
                    values.append(values.length() == 0 ? "" : ", ").append(literal(v));
                }
                text = list.isEmpty() ? (in ? "(1=0)" : "(1=1)") : "(" + this.column + (in ? " IN (" : " NOT IN (") + values + "))";
            } else if (list != null) {
                text = "(" + this.column + " BETWEEN " + literal(list.get(0)) + " AND " + literal(list.get(1)) + ")";
            } else if (this.value == null && (this.comparator == QueryConstants.EQUAL || this.comparator == QueryConstants.NOT_EQUAL)) {
                text = "(" + this.column + (this.comparator == QueryConstants.EQUAL ? " IS NULL)" : " IS NOT NULL)");
            } else if (this.comparator == QueryConstants.LIKE || this.comparator == QueryConstants.NOT_LIKE || this.comparator == QueryConstants.CONTAINS
                    || this.comparator == QueryConstants.NOT_CONTAINS || this.comparator == QueryConstants.STARTS_WITH || this.comparator == QueryConstants.ENDS_WITH) {
                final boolean not = this.comparator == QueryConstants.NOT_LIKE || this.comparator == QueryConstants.NOT_CONTAINS;
                text = "(UPPER(" + this.column + ")" + (not ? " NOT LIKE " : " LIKE ") + "UPPER(" + literal(host.Sql.pattern(this.comparator, String.valueOf(this.value)))
                        + ") ESCAPE '\\')";
            } else {
                text = "(" + this.column + " " + comparatorName(this.comparator) + " " + literal(this.value) + ")";
            }
        }
        return this.negated ? "NOT " + text : text;
    }

    /** A value as an SQL literal: numbers, booleans and columns as they are, other values quoted. */
    private static String literal(final Object value) {
        if (value instanceof Number || value instanceof Boolean || value instanceof Column) {
            return String.valueOf(value);
        }
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    private static String comparatorName(final int comparator) {
        switch (comparator) {
            case QueryConstants.EQUAL: return "=";
            case QueryConstants.NOT_EQUAL: return "!=";
            case QueryConstants.LIKE: return "LIKE";
            case QueryConstants.NOT_LIKE: return "NOT LIKE";
            case QueryConstants.GREATER_EQUAL: return ">=";
            case QueryConstants.GREATER_THAN: return ">";
            case QueryConstants.LESS_EQUAL: return "<=";
            case QueryConstants.LESS_THAN: return "<";
            case QueryConstants.IN: return "IN";
            case QueryConstants.NOT_IN: return "NOT IN";
            case QueryConstants.STARTS_WITH: return "STARTS WITH";
            case QueryConstants.ENDS_WITH: return "ENDS WITH";
            case QueryConstants.CONTAINS: return "CONTAINS";
            case QueryConstants.NOT_CONTAINS: return "NOT CONTAINS";
            case QueryConstants.BETWEEN: return "BETWEEN";
            default: return "?" + comparator;
        }
    }
}
