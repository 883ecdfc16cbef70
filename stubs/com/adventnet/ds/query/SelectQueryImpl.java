package com.adventnet.ds.query;

/**
 * Stand-in for SelectQueryImpl of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class SelectQueryImpl extends SelectQuery {
    public SelectQueryImpl(Object arg0) {
    }

    public void addJoin(Join arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void addSortColumn(SortColumn arg0, int arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setCriteria(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
