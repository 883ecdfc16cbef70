package com.adventnet.ds.query;

/**
 * Stand-in for Table of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class Table {
    public Table(String arg0) {
    }

    public static Table getTable(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Table getTable(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getTableAlias() {
        throw new UnsupportedOperationException("not written yet");
    }
}
