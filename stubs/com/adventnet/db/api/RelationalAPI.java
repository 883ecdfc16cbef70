package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

/**
 * Stand-in for RelationalAPI of the host's database API
 * (the host is not in this repository): the members the module calls.
 */
public class RelationalAPI {
    public static RelationalAPI getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    public DataSet executeQuery(SelectQuery arg0, java.sql.Connection arg1) {
        throw new UnsupportedOperationException("not written yet");
    }

    public java.sql.Connection getConnection() {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getSelectSQL(SelectQuery arg0) {
        throw new UnsupportedOperationException("not written yet");
    }
}
