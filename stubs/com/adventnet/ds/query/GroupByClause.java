package com.adventnet.ds.query;

import java.util.List;

/**
 * Stand-in for GroupByClause of the host's query API
 * (the host is not in this repository): the members the module calls.
 */
public class GroupByClause {
    public GroupByClause(List arg0) {
    }

    public GroupByClause(List arg0, Criteria arg1) {
    }
}
