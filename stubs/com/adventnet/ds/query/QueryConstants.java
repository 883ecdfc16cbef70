package com.adventnet.ds.query;

/**
 * Stand-in for QueryConstants of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class QueryConstants {
    public static final int CONTAINS = 12;

    public static final int EQUAL = 0;

    public static final int GREATER_EQUAL = 4;

    public static final int GREATER_THAN = 5;

    public static final int IN = 8;

    public static final int LESS_EQUAL = 6;

    public static final int LIKE = 2;

    public static final int NOT_EQUAL = 1;

    public static final int NOT_IN = 9;
}
