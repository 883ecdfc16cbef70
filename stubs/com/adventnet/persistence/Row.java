package com.adventnet.persistence;

import java.util.List;

/**
 * Stand-in for Row of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class Row {
    public Row(String arg0) {
    }

    public Object get(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List getColumns() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getTableName() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void set(String arg0, Object arg1) {
        throw new UnsupportedOperationException("not written yet");
    }
}
