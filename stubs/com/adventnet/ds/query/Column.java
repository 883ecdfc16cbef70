package com.adventnet.ds.query;

/**
 * Stand-in for Column of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class Column {
    public Column(String arg0, String arg1) {
    }

    public Column(String arg0, String arg1, String arg2) {
    }

    public static Column createFunction(String arg0, Object[] arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Column getColumn(String arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Column getColumn(String arg0, String arg1, String arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Column count() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Column distinct() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getColumnName() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Column maximum() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setColumnAlias(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setType(int arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
