package host;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Stand-in for the host's database: an H2 database at the URL of the db.url setting, handed out
 * through a connection pool.
 */
public final class Database {

    private static JdbcConnectionPool pool;

    private Database() {
    }

    static synchronized void open(final String url) {
        pool = JdbcConnectionPool.create(url, "sa", "");
        pool.setMaxConnections(50);
    }

    static synchronized void close() {
        if (pool != null) {
            pool.dispose();
            pool = null;
        }
    }

    public static Connection getConnection() throws SQLException {
        return pool.getConnection();
    }
}
