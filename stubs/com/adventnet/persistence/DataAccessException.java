package com.adventnet.persistence;

/**
 * Stand-in for DataAccessException of the host's persistence: a read or write of the database
 * failed. The error code is 1001 for a row whose key is already there, else the database's SQL
 * error code, or 0.
 */
public class DataAccessException extends Exception {

    private final int errorCode;

    public DataAccessException(final String message) {
        super(message);
        this.errorCode = 0;
    }

    public DataAccessException(final Exception cause) {
        this(cause.getMessage(), cause);
    }

    public DataAccessException(final String message, final Throwable cause) {
        super(message, cause);
        if (cause instanceof java.sql.SQLException) {
            final java.sql.SQLException sqlException = (java.sql.SQLException) cause;
            this.errorCode = "23505".equals(sqlException.getSQLState()) ? 1001 : sqlException.getErrorCode();
        } else {
            this.errorCode = 0;
        }
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorString() {
        return this.getMessage();
    }
}
