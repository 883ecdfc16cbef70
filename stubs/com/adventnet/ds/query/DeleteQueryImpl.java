package com.adventnet.ds.query;

/**
 * Stand-in for DeleteQueryImpl of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class DeleteQueryImpl extends DeleteQuery {
    public DeleteQueryImpl(String arg0) {
    }
}
