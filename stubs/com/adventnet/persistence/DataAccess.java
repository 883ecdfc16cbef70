package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

/**
 * Stand-in for DataAccess of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class DataAccess {
    public static void add(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static DataObject constructDataObject() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void delete(Object arg0) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void delete(String arg0, Criteria arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static DataObject get(SelectQuery arg0) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public static DataObject get(String arg0, Criteria arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static javax.transaction.TransactionManager getTransactionManager() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static void update(Object arg0) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }
}
