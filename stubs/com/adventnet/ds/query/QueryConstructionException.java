package com.adventnet.ds.query;

/**
 * Stand-in for QueryConstructionException of the host's query API: a query that cannot be turned
 * into SQL or run.
 */
public class QueryConstructionException extends Exception {

    public QueryConstructionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
