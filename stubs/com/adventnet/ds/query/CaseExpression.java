package com.adventnet.ds.query;

/**
 * Stand-in for CaseExpression of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class CaseExpression {
    public CaseExpression(String arg0) {
    }

    public void addWhen(Criteria arg0, Object arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Column count() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Column minimum() {
        throw new UnsupportedOperationException("not written yet");
    }
}
