package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.Iterator;

/**
 * Stand-in for DataObject of the host's persistence API
 * (the host is not in this repository): the members the module calls.
 */
public class DataObject {
    public void addRow(Row arg0) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean containsTable(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteRow(Row arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteRows(String arg0, Criteria arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataObject diff(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Row getFirstRow(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getFirstValue(String arg0, String arg1) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public Row getRow(String arg0) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public Row getRow(String arg0, Object arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Iterator<Row> getRows(String arg0) throws DataAccessException {
        throw new UnsupportedOperationException("not written yet");
    }

    public Iterator getRows(String arg0, Object arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void getTableNames() {
        throw new UnsupportedOperationException("not written yet");
    }

    public Object getValue(String arg0, String arg1, Criteria arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void merge(DataObject arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public int size(String arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void updateRow(Row arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
