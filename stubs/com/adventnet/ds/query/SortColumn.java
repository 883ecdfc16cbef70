package com.adventnet.ds.query;

/**
 * Stand-in for SortColumn of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class SortColumn {
    public SortColumn(Column arg0, boolean arg1) {
    }

    public SortColumn(String arg0, String arg1, boolean arg2) {
    }
}
