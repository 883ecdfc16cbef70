package com.me.devicemanagement.onpremise.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Database;

/**
 * Stand-in for DBUtil of the host's on-premise server framework: the same reads as the
 * framework's DBUtil, and what the database server is.
 */
public class DBUtil {

    public static Collection getColumnValuesAsList(final Iterator rows, final String columnName) {
        return com.me.devicemanagement.framework.server.util.DBUtil.getColumnValuesAsList(rows, columnName);
    }

    /** The database product, its version, the URL and the driver. */
    public static Map getDBServerProperties() throws SQLException {
        final Map props = new LinkedHashMap();
        try (Connection con = Database.getConnection()) {
            final DatabaseMetaData meta = con.getMetaData();
            props.put("db.name", meta.getDatabaseProductName());
            props.put("db.version", meta.getDatabaseProductVersion());
            props.put("db.url", meta.getURL());
            props.put("db.driver", meta.getDriverName());
        }
        return props;
    }

    public static int getRecordCount(final SelectQuery query) throws DataAccessException {
        return com.me.devicemanagement.framework.server.util.DBUtil.getRecordCount(query);
    }

    public static int getRecordCount(final String tableName, final String columnName, final Object criteria) throws DataAccessException {
        return com.me.devicemanagement.framework.server.util.DBUtil.getRecordCount(tableName, columnName, (Criteria) criteria);
    }

    public static Object getValueFromDB(final String tableName, final String columnName, final Object value, final String returnColumnName) throws SyMException {
        return com.me.devicemanagement.framework.server.util.DBUtil.getValueFromDB(tableName, columnName, value, returnColumnName);
    }
}
