package com.adventnet.ds.query;

/**
 * Stand-in for UpdateQueryImpl of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class UpdateQueryImpl extends UpdateQuery {
    public UpdateQueryImpl(String arg0) {
    }
}
