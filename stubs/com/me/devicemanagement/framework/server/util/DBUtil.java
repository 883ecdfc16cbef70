package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for DBUtil of the host's device-management framework
 * (the host is not in this repository): the members the module calls.
 */
public class DBUtil {
    public static Object getColumnValues(Iterator arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static List getColumnValuesAsList(Iterator<Row> arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static DataObject getDataObjectFromDB(String arg0, String arg1, Long arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static List<Integer> getDistinctColumnValue(String arg0, String arg1, Criteria arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getIteratorSize(Iterator<Row> arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getMaxOfValue(String arg0, String arg1, Criteria arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getRecordActualCount(String arg0, String arg1, Criteria arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getRecordCount(SelectQuery arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getRecordCount(String arg0, String arg1, Criteria arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Row getRowFromDB(String arg0, String arg1, Serializable arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Iterator<Row> getRowsFromDB(String arg0, String arg1, Object arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getValueFromDB(String arg0, String arg1, Object arg2, String arg3) throws SyMException {
        throw new UnsupportedOperationException("not written yet");
    }
}
