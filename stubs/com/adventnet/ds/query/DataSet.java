package com.adventnet.ds.query;

/**
 * Stand-in for DataSet of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class DataSet {
    public void close() throws java.sql.SQLException {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getAsString(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getValue(Object arg0) throws QueryConstructionException, java.sql.SQLException {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean next() {
        throw new UnsupportedOperationException("not written yet");
    }
}
