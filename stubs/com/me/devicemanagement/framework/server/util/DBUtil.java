package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import host.Database;
import host.Sql;

/**
 * Stand-in for DBUtil of the host's device-management framework: reads of single values, rows,
 * counts and maxima, through the query API.
 */
public class DBUtil {

    /** The column's values in the rows, in order. */
    public static List getColumnValues(final Iterator rows, final String columnName) {
        return getColumnValuesAsList(rows, columnName);
    }

    public static List getColumnValuesAsList(final Iterator rows, final String columnName) {
        final List values = new ArrayList();
        while (rows.hasNext()) {
            values.add(((Row) rows.next()).get(columnName));
        }
        return values;
    }

    public static DataObject getDataObjectFromDB(final String tableName, final String columnName, final Long value) throws DataAccessException {
        return DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, columnName), value, QueryConstants.EQUAL));
    }

    /** The distinct values of the column in the rows that meet the criteria. */
    public static List getDistinctColumnValue(final String tableName, final String columnName, final Criteria criteria) throws DataAccessException {
        final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, columnName));
        query.setDistinct(true);
        query.setCriteria(criteria);
        final List values = new ArrayList();
        try (Connection con = Database.getConnection()) {
            final DataSet ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(query, con);
            try {
                while (ds.next()) {
                    values.add(ds.getValue(1));
                }
            } finally {
                ds.close();
            }
        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
        return values;
    }

    public static int getIteratorSize(final Iterator rows) {
        int size = 0;
        while (rows.hasNext()) {
            rows.next();
            size++;
        }
        return size;
    }

    /** The greatest value of the column in the rows that meet the criteria, or null. */
    public static Object getMaxOfValue(final String tableName, final String columnName, final Criteria criteria) throws DataAccessException {
        return aggregate(tableName, Column.getColumn(tableName, columnName).maximum(), criteria);
    }

    /** The number of rows that meet the criteria and have a value in the column. */
    public static int getRecordActualCount(final String tableName, final String columnName, final Criteria criteria) throws DataAccessException {
        return ((Number) aggregate(tableName, Column.getColumn(tableName, columnName).count(), criteria)).intValue();
    }

    /**
     * The count a query selects: the value of its COUNT column in the first row (0 when there
     * is no row); for a query without one, the number of rows it returns.
     */
    public static int getRecordCount(final SelectQuery query) throws DataAccessException {
        final boolean counts = query.getSelectColumns().stream().anyMatch(c -> "COUNT".equals(c.getFunction()));
        final Sql.Statement sql = counts ? Sql.select(query) : Sql.count(query);
        try (Connection con = Database.getConnection(); PreparedStatement ps = con.prepareStatement(sql.sql)) {
            for (int i = 0; i < sql.params.size(); i++) {
                ps.setObject(i + 1, sql.params.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return 0;
                }
                if (!counts) {
                    return rs.getInt(1);
                }
                for (int i = 0; i < query.getSelectColumns().size(); i++) {
                    if ("COUNT".equals(query.getSelectColumns().get(i).getFunction())) {
                        return rs.getInt(i + 1);
                    }
                }
                return 0;
            }
        } catch (SQLException ex) {
            throw new DataAccessException(ex.getMessage() + " in " + sql, ex);
        }
    }

    /** The number of rows that meet the criteria (all rows for null) and have a value in the column. */
    public static int getRecordCount(final String tableName, final String columnName, final Criteria criteria) throws DataAccessException {
        return getRecordActualCount(tableName, columnName, criteria);
    }

    /** The first row whose column holds the value, or null. */
    public static Row getRowFromDB(final String tableName, final String columnName, final Serializable value) throws DataAccessException {
        return getDataObjectFromDB(tableName, columnName, value).getFirstRow(tableName);
    }

    private static DataObject getDataObjectFromDB(final String tableName, final String columnName, final Object value) throws DataAccessException {
        return DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, columnName), value, QueryConstants.EQUAL));
    }

    /** The rows whose column holds the value (or one of the values of an array or list). */
    public static Iterator<Row> getRowsFromDB(final String tableName, final String columnName, final Object value) throws DataAccessException {
        return getDataObjectFromDB(tableName, columnName, value).getRows(tableName);
    }

    /** The returned column's value in the first row whose column holds the value, or null. */
    public static Object getValueFromDB(final String tableName, final String columnName, final Object value, final String returnColumnName) throws SyMException {
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
            query.addSelectColumn(Column.getColumn(tableName, returnColumnName));
            query.setCriteria(new Criteria(Column.getColumn(tableName, columnName), value, QueryConstants.EQUAL));
            query.setRange(new com.adventnet.ds.query.Range(1, 1));
            try (Connection con = Database.getConnection()) {
                final DataSet ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(query, con);
                try {
                    return ds.next() ? ds.getValue(1) : null;
                } finally {
                    ds.close();
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    private static Object aggregate(final String tableName, final Column column, final Criteria criteria) throws DataAccessException {
        final SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(column);
        query.setCriteria(criteria);
        try (Connection con = Database.getConnection()) {
            final DataSet ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(query, con);
            try {
                ds.next();
                return ds.getValue(1);
            } finally {
                ds.close();
            }
        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
    }
}
