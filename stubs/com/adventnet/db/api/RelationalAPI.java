package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import host.Database;
import host.Sql;

/**
 * Stand-in for RelationalAPI of the host's database API: connections to the database and selects
 * run as SQL with parameters.
 */
public class RelationalAPI {

    private static final Logger LOGGER = Logger.getLogger("HostLogger");
    private static final RelationalAPI INSTANCE = new RelationalAPI();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    public Connection getConnection() throws SQLException {
        return Database.getConnection();
    }

    /** Runs the select on the connection; the caller closes the DataSet (and the connection). */
    public DataSet executeQuery(final SelectQuery query, final Connection connection) throws QueryConstructionException, SQLException {
        final Sql.Statement sql = Sql.select(query);
        LOGGER.log(Level.FINE, "{0}", sql);
        final PreparedStatement ps = connection.prepareStatement(sql.sql);
        try {
            for (int i = 0; i < sql.params.size(); i++) {
                ps.setObject(i + 1, sql.params.get(i));
            }
            return new DataSet(ps, ps.executeQuery());
        } catch (SQLException ex) {
            ps.close();
            throw new QueryConstructionException(ex.getMessage() + " in " + sql, ex);
        }
    }

    /** The SQL of the select with its values written in (for logs). */
    public String getSelectSQL(final SelectQuery query) {
        return Sql.inline(Sql.select(query));
    }
}
