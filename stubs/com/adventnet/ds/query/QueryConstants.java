package com.adventnet.ds.query;

/**
 * Stand-in for QueryConstants of the host's query API: the comparators of a Criteria. The module
 * also writes them as the plain numbers (0 equal, 1 not equal, 2 like, 4 greater or equal,
 * 5 greater, 6 less or equal, 7 less, 8 in, 9 not in, 12 contains, 13 does not contain,
 * 14 between the two values of an array).
 */
public class QueryConstants {
    public static final int EQUAL = 0;

    public static final int NOT_EQUAL = 1;

    public static final int LIKE = 2;

    public static final int NOT_LIKE = 3;

    public static final int GREATER_EQUAL = 4;

    public static final int GREATER_THAN = 5;

    public static final int LESS_EQUAL = 6;

    public static final int LESS_THAN = 7;

    public static final int IN = 8;

    public static final int NOT_IN = 9;

    public static final int STARTS_WITH = 10;

    public static final int ENDS_WITH = 11;

    public static final int CONTAINS = 12;

    public static final int NOT_CONTAINS = 13;

    public static final int BETWEEN = 14;
}
