package com.adventnet.ds.query;

/**
 * Stand-in for DeleteQuery of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class DeleteQuery {
    public void addJoin(Join arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setCriteria(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
