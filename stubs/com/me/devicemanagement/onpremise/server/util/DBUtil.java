package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.ds.query.SelectQuery;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for DBUtil of the host's on-premise server framework
 * (the host is not in this repository): the members the module calls.
 */
public class DBUtil {
    public static Collection getColumnValuesAsList(Iterator arg0, String arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Map getDBServerProperties() {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getRecordCount(SelectQuery arg0) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static int getRecordCount(String arg0, String arg1, Object arg2) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static Object getValueFromDB(String arg0, String arg1, Object arg2, String arg3) {
        throw new UnsupportedOperationException("not written yet");
    }
}
