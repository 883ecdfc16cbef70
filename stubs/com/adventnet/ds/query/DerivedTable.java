package com.adventnet.ds.query;

/**
 * Stand-in for DerivedTable of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class DerivedTable {
    public DerivedTable(String arg0, SelectQuery arg1) {
    }
}
