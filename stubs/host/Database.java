/*
 * Serves H2 connections from a pool of up to 50 and creates the host's and module's tables on an
 * empty database. It binds a transaction to the calling thread: between begin and commit or
 * rollback, getConnection hands out that thread's single connection, and calls to close it are
 * ignored.
 */
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * Stand-in for the host's database: an H2 database at the URL of the db.url setting, handed out
 * through a connection pool, and the host's transactions: between begin and commit or rollback,
 * every connection the thread gets is the transaction's one.
 */
public final class Database implements TransactionManager, UserTransaction {

    private static final Database TRANSACTIONS = new Database();
    private static final ThreadLocal<Connection> TRANSACTION = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> ROLLBACK_ONLY = new ThreadLocal<>();
    private static JdbcConnectionPool pool;

    private Database() {
    }

    static synchronized void open(final String url) {
        pool = JdbcConnectionPool.create(url, "sa", "");
        pool.setMaxConnections(50);
        Schema.reset();
    }

    /**
     * Creates the host's tables (host-schema.sql beside this class, then the other host-*.sql
     * there) and then the module's (the given file, then the other .sql files beside it), when the
     * database has no tables yet. Returns whether it did.
     */
    static boolean createTables(final File moduleSchema) throws SQLException, IOException, java.net.URISyntaxException {
        try (Connection con = pool.getConnection(); Statement st = con.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
                rs.next();
                if (rs.getInt(1) > 0) {
                    return false;
                }
            }
            try (InputStream in = Database.class.getResourceAsStream("host-schema.sql")) {
                run(st, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The other host-*.sql files beside it add the tables of single host services.
            final File[] more = new File(Database.class.getResource("host-schema.sql").toURI()).getParentFile()
                    .listFiles((dir, name) -> name.startsWith("host-") && name.endsWith(".sql") && !name.equals("host-schema.sql"));
            java.util.Arrays.sort(more);
            for (final File file : more) {
                run(st, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            run(st, new String(Files.readAllBytes(moduleSchema.toPath()), StandardCharsets.UTF_8));
            // The other .sql files beside the module's schema hold its seed rows.
            final File[] seeds = moduleSchema.getParentFile().listFiles((dir, name) -> name.endsWith(".sql") && !name.equals(moduleSchema.getName()));
            java.util.Arrays.sort(seeds);
            for (final File file : seeds) {
                run(st, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        Schema.reset();
        return true;
    }

    /** Runs the statements of an SQL file; each ends with a semicolon at the end of a line. */
    private static void run(final Statement st, final String script) throws SQLException {
        for (final String statement : script.split(";\\s*(\\r?\\n|$)")) {
            final String sql = statement.replaceAll("(?m)^\\s*--.*$", "").trim();
            if (!sql.isEmpty()) {
                st.execute(sql);
            }
        }
    }

    static synchronized void close() {
        if (pool != null) {
            pool.dispose();
            pool = null;
        }
    }

    public static Connection getConnection() throws SQLException {
        final Connection transaction = TRANSACTION.get();
        if (transaction == null) {
            return pool.getConnection();
        }
        // The transaction's connection stays open until commit or rollback.
        return (Connection) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            if (method.getName().equals("close")) {
                return null;
            }
            try {
                return method.invoke(transaction, args);
            } catch (java.lang.reflect.InvocationTargetException ex) {
                throw ex.getCause();
            }
        });
    }

    public static Database getTransactions() {
        return TRANSACTIONS;
    }

    @Override
    public void begin() throws NotSupportedException, SystemException {
        if (TRANSACTION.get() != null) {
            throw new NotSupportedException("A transaction is already active on this thread");
        }
        try {
            final Connection con = pool.getConnection();
            con.setAutoCommit(false);
            TRANSACTION.set(con);
            ROLLBACK_ONLY.remove();
        } catch (SQLException ex) {
            throw (SystemException) new SystemException(ex.getMessage()).initCause(ex);
        }
    }

    @Override
    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
        if (Boolean.TRUE.equals(ROLLBACK_ONLY.get())) {
            this.rollback();
            throw new RollbackException("The transaction was marked for rollback");
        }
        this.end(true);
    }

    @Override
    public void rollback() throws SystemException {
        this.end(false);
    }

    private void end(final boolean commit) throws SystemException {
        final Connection con = TRANSACTION.get();
        if (con == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        TRANSACTION.remove();
        ROLLBACK_ONLY.remove();
        try {
            if (commit) {
                con.commit();
            } else {
                con.rollback();
            }
            con.setAutoCommit(true);
            con.close();
        } catch (SQLException ex) {
            throw (SystemException) new SystemException(ex.getMessage()).initCause(ex);
        }
    }

    @Override
    public int getStatus() {
        if (TRANSACTION.get() == null) {
            return Status.STATUS_NO_TRANSACTION;
        }
        return Boolean.TRUE.equals(ROLLBACK_ONLY.get()) ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
    }

    @Override
    public void setRollbackOnly() {
        if (TRANSACTION.get() == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        ROLLBACK_ONLY.set(Boolean.TRUE);
    }

    /**
     * JTA's setTransactionTimeout sets a timeout after which the transaction is rolled back; this
     * stub ignores the value, so a transaction here never times out.
     */
    @Override
    public void setTransactionTimeout(final int seconds) {
        // Transactions here end only by commit or rollback.
    }

    /**
     * JTA's getTransaction returns the thread's Transaction object, or null when none is active;
     * this stub throws on every call.
     */
    @Override
    public Transaction getTransaction() {
        throw new UnsupportedOperationException("Transaction objects are not handed out");
    }

    /**
     * JTA's suspend detaches the thread's transaction and returns it for a later resume; here
     * suspend and resume both throw, so a transaction cannot be moved off its thread.
     */
    @Override
    public Transaction suspend() {
        throw new UnsupportedOperationException("Transactions are not suspended");
    }

    @Override
    public void resume(final Transaction transaction) {
        throw new UnsupportedOperationException("Transactions are not suspended");
    }
}
