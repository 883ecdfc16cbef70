package com.adventnet.ds.query;

/**
 * Stand-in for Criteria of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class Criteria {
    public Criteria() {
    }

    public Criteria(Column arg0, Object arg1, int arg2) {
    }

    public Criteria(Column arg0, Object arg1, int arg2, boolean arg3) {
    }

    public Criteria and(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object clone() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object negate() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Criteria or(Criteria arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static final int GREATER_THAN = QueryConstants.GREATER_THAN;

    public static final int IN = QueryConstants.IN;

    public static final int NOT_EQUAL = QueryConstants.NOT_EQUAL;
}
