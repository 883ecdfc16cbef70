package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQuery;

/**
 * Stand-in for Persistence of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class Persistence {
    public DataObject add(DataObject arg0) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataObject constructDataObject() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void delete(Object arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataObject get(SelectQuery arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataObject get(String arg0, Object arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void update(Object arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
